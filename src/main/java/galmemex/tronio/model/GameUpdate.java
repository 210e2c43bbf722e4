/*
 * Broadcast payload pairing the time of the step that built it with all current players,
 * serialized by Jackson into a gameUpdate message.
 */
package galmemex.tronio.model;

import java.time.Instant;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class GameUpdate {

    private Collection<Player> players;
    private Instant time;


    public GameUpdate() {
    }

    public Collection<Player> getPlayers() {
        return this.players;
    }

    public Instant getTime() {
        return this.time;
    }

    public void setPlayers(final Collection<Player> players) {
        this.players = players;
    }

    public void setTime(final Instant time) {
        this.time = time;
    }
}
