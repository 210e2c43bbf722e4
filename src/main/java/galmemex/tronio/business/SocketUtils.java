/*
 * Wraps outgoing text as a JSON object with a type and a message field and sends it, printing and
 * swallowing any IOException so the caller carries on.
 */
package galmemex.tronio.business;

import galmemex.tronio.model.Game;

import java.io.IOException;

import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

public class SocketUtils {

    public SocketUtils() {
    }

    public static void sendMessage(WebSocketSession session, String type, String message) {

        try {
            // The message goes inside quotes as a JSON string value, whereas sendObject inserts
            // already-serialized JSON as it is.
            synchronized (session) {
                session.sendMessage(new TextMessage("{\"type\":\"" + type + "\",\"message\": \"" + message + "\" }"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendObject(WebSocketSession session, String type, String object) {
        try {
            synchronized (session) {
                session.sendMessage(new TextMessage("{\"type\":\"" + type + "\",\"message\": " + object + " }"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void broadcast(Game game, String type, String message) {
        // Sends to every session held in the game's sessions map.
        game.getSessions().forEach((id, session) -> {
            sendObject(session, type, message);
        });
    }

}
