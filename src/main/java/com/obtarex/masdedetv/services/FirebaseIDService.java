package com.obtarex.masdedetv.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseIDService extends FirebaseMessagingService {

    @Override
    public void b(String token) {

        super.b(token);
        String refreshedToken = FirebaseInstanceId.getInstance().c();
        String message = "Refreshed token: " + refreshedToken;

        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
    }
}
