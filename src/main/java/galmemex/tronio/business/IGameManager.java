/*
 * Operations the socket handler calls on the game: joining, leaving and steering per WebSocket
 * session, plus step, which advances the game and broadcasts its state.
 */
package galmemex.tronio.business;

import galmemex.tronio.model.Player;

import java.io.IOException;

import org.springframework.web.socket.WebSocketSession;

public interface IGameManager {

    void login(WebSocketSession session, String name) throws InterruptedException, IOException;

    void leave(WebSocketSession session) throws InterruptedException, IOException;

    void updatePlayer(WebSocketSession session, Player player) throws InterruptedException, IOException;

    void step() throws InterruptedException, IOException;

}
