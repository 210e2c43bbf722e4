/*
 * Holds the single shared game state as a Spring component: players and sockets in two maps under
 * the same session id, the settings, the time of the last step, and a flag that spaces out
 * broadcasts.
 */
package galmemex.tronio.model;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.web.socket.WebSocketSession;

@Component
public class Game {

    private Map<String, Player> players;
    private Map<String, WebSocketSession> sessions;
    private GameSettings settings;
    /**
     * Starts false, so the first step only sets it and the second one broadcasts.
     */
    private boolean updateNeeded = false;
    /**
     * Set at construction, so the first step measures its elapsed time from when this bean was
     * created.
     */
    private Instant lastUpdate = Instant.now();


    public Game() {
        this.players = new HashMap<String, Player>();
        this.sessions = new HashMap<String, WebSocketSession>();
        this.settings = new GameSettings();
    }

    public Map<String, Player> getPlayers() {
        return this.players;
    }

    public Map<String, WebSocketSession> getSessions() {
        return this.sessions;
    }

    public GameSettings getSettings() {
        return this.settings;
    }

    public boolean isUpdateNeeded() {
        return this.updateNeeded;
    }

    public Instant getLastUpdate() {
        return this.lastUpdate;
    }

    public void setPlayers(final Map<String, Player> players) {
        this.players = players;
    }

    public void setSessions(final Map<String, WebSocketSession> sessions) {
        this.sessions = sessions;
    }

    public void setSettings(final GameSettings settings) {
        this.settings = settings;
    }

    public void setUpdateNeeded(final boolean updateNeeded) {
        this.updateNeeded = updateNeeded;
    }

    public void setLastUpdate(final Instant lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
