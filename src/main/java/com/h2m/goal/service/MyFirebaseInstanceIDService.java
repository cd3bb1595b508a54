package com.h2m.goal.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.h2m.goal.MApp;
import com.h2m.goal.manager.Definition;

/**
 * Started by Firebase when this install gets a new push token. The token is kept under fcm_value
 * and fcm_registration is set, so MainActivity's next resume sends it to the server, whose reply
 * clears the flag again (gcmRegisterNext).
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        MApp.getMAppContext().getDataManager().setPrefString(Definition.FCM_VALUE, token);
        MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.FCM_REGISTRATION, true);
    }
}
