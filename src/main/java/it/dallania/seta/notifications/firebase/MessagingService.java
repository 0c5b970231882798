package it.dallania.seta.notifications.firebase;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.dallania.seta.SetaApplication;
import it.dallania.seta.model.Notification;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Receives FCM token changes and incoming messages and hands both to the SetaApplication instance.
 */
public class MessagingService extends FirebaseMessagingService {
    private static final String TAG = "MessagingService";

    @Override
    public void onNewToken(@NonNull String newToken) {
        // Questo viene chiamato quando viene generato un nuovo token FCM
        // o quando l'esistente viene invalidato/rinnovato.
        app().setMsgToken(newToken); // Salva il token
    }

    // Metodo helper per accedere all'istanza dell'Application
    protected SetaApplication app() {
        return (SetaApplication) getApplication();
    }

    /**
     * THIS IS THE IMPORTANT PART NOT EVERY MESSAGE HAS "notification" FIELD BUT "data" do*/
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Processa la notifica/dati
        Notification setaNotification = makeNotificationFromRemoteMessage(remoteMessage);
        // setaNotification is null whenever parsing fails, and it is passed on unchanged even
        // then.
        app().addReceivedNotification(setaNotification);// Aggiungi per la visualizzazione o ulteriore processamento

    }

    /**
     * Returns null when the message or its data is missing, when "tipo_notifica" is absent or
     * empty, or when makeFromExternType builds nothing.
     */
    private Notification makeNotificationFromRemoteMessage(RemoteMessage remoteMessage) {
        Log.i(TAG, "Remote message is incoming");

        if (remoteMessage == null) {
            Log.w(TAG, "Remote message is null");
            return null;
        }

        // La data invece della notification, prima parte del processo di estrazione di una notifica
        // perchè non bisogna controllare se il messaggio contiene "notification"
        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            Log.w(TAG, "Remote message does not contain data");
            return null;
        }

        // Ottieni il tipo come stringa
        String typeStr = data.get("tipo_notifica");
        // TextUtils.isEmpty covers both a missing key (null) and an empty value.
        if(TextUtils.isEmpty(typeStr)){
            Log.w(TAG, "Remote message type unrecognized");
            return null;
        }

        // Crea l'istanza di Notification utilizzando typeStr
        Notification notification = Notification.makeFromExternType(typeStr, this);
        if (notification == null) {
            Log.w(TAG, "Error while building the notification");
            return notification;
        }

        // Imposta che la classe recuperi i dati dal messaggio di Firebase
        notification.loadPushData(data);
        return notification;
    }

    /**
     * Blocks for up to 7 seconds. Tasks.await must not run on the main thread. It returns true
     * only if the deletion finished in time; the new token arrives later through onNewToken, not
     * here.
     */
    public static boolean requestNewToken() {
        Log.d(TAG, "Attempting blocking token deletion.");

        Task<Void> deleteTokenTask = FirebaseMessaging.getInstance().deleteToken();

        try {
            // Attendi al massimo 7 secondi.
            Tasks.await(deleteTokenTask, 7, TimeUnit.SECONDS);

            if (deleteTokenTask.isSuccessful()) {
                Log.i(TAG, "Token deletion task completed successfully (blocking call). A new token will arrive via onNewToken().");
                return true;
            } else {
                // This case should ideally not happen if Tasks.await doesn't throw an exception,
                // as await should throw if the task failed.
                // However, it's good to be defensive.
                Log.w(TAG, "Blocking deleteToken task failed.", deleteTokenTask.getException());
                return false;
            }
        } catch (ExecutionException e) {
            // This exception wraps the actual exception that caused the task to fail.
            Log.e(TAG, "ExecutionException during blocking deleteToken.", e);
            return false;
        } catch (InterruptedException e) {
            Log.w(TAG, "InterruptedException during blocking deleteToken.", e);
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt(); // Re-interrupt the thread
            return false;
        } catch (TimeoutException e) {
            // The timeout does not cancel the task, so the deletion, and a later onNewToken, may
            // still happen.
            Log.w(TAG, "TimeoutException during blocking deleteToken. Operation might still complete.", e);
            return false;
        }
    }
}
