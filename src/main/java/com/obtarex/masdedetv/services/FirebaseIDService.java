/*
 * Handles new Firebase Cloud Messaging registration tokens by fetching the current token from
 * FirebaseInstanceId and passing that, not the token argument, to sendTokenToServer.
 */
package com.obtarex.masdedetv.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
    }
}
