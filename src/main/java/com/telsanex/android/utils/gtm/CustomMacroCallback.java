package com.telsanex.android.utils.gtm;

import com.google.android.gms.tagmanager.Container;
import com.telsanex.quiz.data.DataService;

import java.util.Map;

/**
 * Callback utilisé pour spécifier à GTM des valeurs à envoyer.
 *  - gamePlayed : Nombre de partie joué
 *  - feedbackShowed : L'utilisateur a-t-il déja vu le "Parlez nous de l'appli"
 */
public class CustomMacroCallback implements Container.FunctionCallMacroCallback {

    @Override
    public Object getValue(String name, Map<String, Object> parameters) {
        // Stays null for any name other than the two cases, so GTM gets null for an unknown macro.
        String output = null;
        switch (name) {
            case "gamePlayed":
                // Values go back as strings. For example, 3 games gives "3", and the flag gives
                // "true" or "false".
                output = String.valueOf(DataService.getInstance().getGamesPlayed());
                break;
            case "feedbackShowed":
                output = String.valueOf(DataService.getInstance().isFeedbackShown());
                break;
        }

        return output;
    }

}
