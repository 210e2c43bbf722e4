/*
 * Receives each client's JSON text frames, dispatches them by their type field to the game
 * manager, and removes the player when the socket closes.
 */
package galmemex.tronio.web;

import com.fasterxml.jackson.databind.ObjectMapper;

import galmemex.tronio.business.IGameManager;
import galmemex.tronio.business.SocketUtils;
import galmemex.tronio.model.Player;

import java.io.IOException;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@Component
public class SocketHandler extends TextWebSocketHandler {

    @Autowired
    IGameManager gameManager;

    public SocketHandler() {

    }

    @Override
    public void handleTextMessage(WebSocketSession session, TextMessage message) throws InterruptedException,
            IOException {

        String payload = message.getPayload();
        // Each frame must be a JSON object with a string type field; org.json throws otherwise,
        // before any reply is sent.
        JSONObject rootObject = new JSONObject(payload);
        String type = rootObject.getString("type");

        switch (type) {
        case "login":
            // For login the message field is the player name as plain text.
            gameManager.login(session, rootObject.getString("message"));
            return;

        case "update":
            // For update the message field is a Player object, of which updatePlayer uses only the
            // angles.
            Player player = new ObjectMapper().readValue(rootObject.get("message").toString(), Player.class);
            gameManager.updatePlayer(session, player);
            return;
        }
        // Reached only for types other than login and update, since both cases return.
        SocketUtils.sendMessage(session, "error", "unknow command");
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        System.err.println("[WS] new connection " + this);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) {
        System.err.println("[WS] connection closed");
        try {
            // Runs on every close, whether or not the session logged in.
            gameManager.leave(session);
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
    }

}
