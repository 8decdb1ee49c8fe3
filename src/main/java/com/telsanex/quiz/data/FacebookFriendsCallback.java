/*
 * Receives the Graph API friends list, appends each friend's Facebook id after any id already in
 * the list, and asks the server which of them are users through fetchUsersByIds in Facebook mode.
 * A failed call or an empty list goes to errorCallback; found users reach usersCallback via
 * FacebookFriendsUsersCallback.
 */
package com.telsanex.quiz.data;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.telsanex.quiz.data.beans.FacebookUser;
import com.telsanex.quiz.util.LogUtils;

import java.util.List;

import org.json.JSONArray;

class FacebookFriendsCallback implements GraphRequest.GraphJSONArrayCallback {
    final DataService service;
    final DataService.Callback errorCallback;
    /**
     * Shared with fetchFacebookFriends, which seeds it with myId when that is non-empty; this
     * class appends to it.
     */
    final List friendIds;
    final DataService.Callback usersCallback;

    FacebookFriendsCallback(DataService service, DataService.Callback errorCallback, List list, DataService.Callback callback) {
        this.service = service;
        this.errorCallback = errorCallback;
        this.friendIds = list;
        this.usersCallback = callback;
    }

    @Override
    public void onCompleted(JSONArray array, GraphResponse response) {
        // A null array marks a failed Graph call and gets a generic retry message; an empty array
        // gets a message inviting friends instead.
        if (array == null) {
            errorCallback.onError("Une erreur est survenue, veuillez réeesayer ultérieurement ...");
        } else {
            if (array.length() == 0) {
                errorCallback.onError("Aucun ami Facebook ne dispose de l'application, invitez-les !");
            } else {
                Gson gson = new Gson();
                FacebookUser[] friends = gson.fromJson(array.toString(), FacebookUser[].class);

                for (FacebookUser friend : friends) {
                    LogUtils.logWarning(DataService.logTag, "JSon Friend : " + friend.toString());

                    friendIds.add(friend.getId());
                }

                DataService.getInstance().fetchUsersByIds(new FacebookFriendsUsersCallback(this), friendIds, true);
            }
        }
    }
}
