/*
 * Second stage of the Facebook friends lookup: forwards the server's user list to the owner's
 * usersCallback and turns any failure into a fixed French message on the owner's errorCallback.
 */
package com.telsanex.quiz.data;

import com.telsanex.quiz.data.beans.User;

import java.util.List;

class FacebookFriendsUsersCallback extends SimpleCallback<List<User>> {
    final FacebookFriendsCallback owner;


    FacebookFriendsUsersCallback(FacebookFriendsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(List<User> result) {
        handleError(result);
    }

    @Override
    public void onSuccess(List<User> result) {
        handleUsers(result);
    }

    public void handleUsers(List<User> result) {
        super.onSuccess(result);

        // The list from UsersByIdsListener is passed on as is.
        owner.usersCallback.onSuccess(result);
    }

    public void handleError(List<User> result) {
        owner.errorCallback.onError("Une erreur est survenue, veuillez réeesayer ultérieurement ...");
    }
}
