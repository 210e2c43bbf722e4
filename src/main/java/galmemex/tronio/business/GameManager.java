/*
 * Runs the one shared game for all sockets. Login and leave add or remove a player under its
 * session id in both of the Game's maps, and updatePlayer copies a client's heading onto the
 * server's player. The scheduled step moves every player, grows trails, kills on border or trail
 * contact, and broadcasts on every second run. A death resets the player in place through
 * initPlayer; it does not remove it.
 */
package galmemex.tronio.business;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import galmemex.tronio.model.Game;
import galmemex.tronio.model.GameUpdate;
import galmemex.tronio.model.Player;
import galmemex.tronio.model.Wall;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.WebSocketSession;

@Service
public class GameManager implements IGameManager {

    @Autowired
    Game game;

    @Override
    public synchronized void login(WebSocketSession session, String name) throws InterruptedException, IOException {
        // A session id already in the sessions map means this socket has logged in; the second
        // attempt gets an error and changes nothing.
        if (game.getSessions().containsKey(session.getId())) {
            SocketUtils.sendMessage(session, "error", "cant login twice");
            return;
        }

        Player player = initPlayer(new Player());
        player.setName(name);

        game.getSessions().put(session.getId(), session);
        game.getPlayers().put(session.getId(), player);

        System.out.println("[GAME] Player " + name + " (" + session.getId() + ") logged in | status: " + player.getX()
                + " " + player.getY() + " " + player.getColor());
        // The client gets three messages in this order: its own player, the settings, then the
        // bare collection of players, which unlike the broadcast has no time field.
        SocketUtils.sendObject(session, "login", new ObjectMapper().writeValueAsString(player));
        SocketUtils.sendObject(session, "gameSettings", new ObjectMapper().writeValueAsString(game.getSettings()));
        SocketUtils.sendObject(session, "gameUpdate",
                new ObjectMapper().writeValueAsString(game.getPlayers().values()));
    }

    @Override
    public synchronized void leave(WebSocketSession session) throws InterruptedException, IOException {
        // Both maps are cleared for the id even if the session never logged in, as removing a
        // missing key does nothing.
        game.getSessions().remove(session.getId());
        game.getPlayers().remove(session.getId());
    }

    @Override
    public synchronized void updatePlayer(WebSocketSession session, Player player) throws InterruptedException, IOException {
        // Needs a prior login for this session. Only the two angles come from the client;
        // position, trail and colour stay as the server computed them.
        Player playerToUpdate = game.getPlayers().get(session.getId());
        playerToUpdate.setAngle(player.getAngle());
        playerToUpdate.setTargetAngle(player.getTargetAngle());
    }

    @Override
    @Scheduled(fixedDelay = 8)
    public synchronized void step() throws InterruptedException, IOException {
        // Elapsed time sets how many ticks are simulated below; lastUpdate is stored first so the
        // broadcast carries this run's time.
        Instant currentTime = Instant.now();
        Duration durationSinceLastUpdate = Duration.between(game.getLastUpdate(), currentTime);
        game.setLastUpdate(currentTime);

        game.getPlayers().forEach((id, player) -> {

            // A player dies when its centre is within playerSize of an edge: with arenaSize 1000
            // and playerSize 10, x and y must stay between 10 and 990.
            if ((player.getX() - game.getSettings().getPlayerSize() < 0)
                    || (player.getX() + game.getSettings().getPlayerSize() > game.getSettings().getArenaSize())
                    || (player.getY() - game.getSettings().getPlayerSize() < 0)
                    || (player.getY() + game.getSettings().getPlayerSize() > game.getSettings().getArenaSize())) {
                System.out.println("[GAME] border");
                killPlayer(id);
                return;
            }

            game.getPlayers().forEach((id2, player2) -> {
                // Segment i joins points i and i+1; the newest segment, between the last two
                // points, is not tested.
                for (int i = 0; i < player2.getWalls().size() - 2; i++) {
                    // On its own trail a player skips the fresh points just behind it: with 10
                    // points, other trails test segments 0 to 7 and the own trail 0 to 5.
                    if (id.equals(id2) && i >= player2.getWalls().size() - 4)
                        break;

                    Wall wallA = player2.getWalls().get(i);
                    Wall wallB = player2.getWalls().get(i + 1);
                    if (isCloseToWall(wallA.getX(), wallA.getY(), wallB.getX(), wallB.getY(), player.getX(), player.getY(),
                            game.getSettings().getPlayerSize())) {
                        System.out.println("[GAME] close to wall");
                        if (isCrossingLine(wallA.getX(), wallA.getY(), wallB.getX(), wallB.getY(), player.getX(), player.getY(),
                                game.getSettings().getPlayerSize())) {
                            System.out.println("[GAME] touch da wall");
                            killPlayer(id);
                            // This return ends the scan of this owner's walls only; the outer
                            // lambda goes on with the next owner.
                            return;
                        }
                    }
                }
            });
        });

        game.getPlayers().forEach((id, player) -> {
            // At 120 ticks per second, 8 ms gives 960/1000 = 0 and 25 ms gives 3; the loop
            // includes that value, so it runs 1 and 4 ticks.
            long tickToSimulate = durationSinceLastUpdate.toMillis() * 120 / 1000;
            for (long i = 0; i <= tickToSimulate; ++i) {
                // With wallUpdate 5 a trail point is added on every sixth tick, because the test
                // is strictly greater.
                player.setLastWall(player.getLastWall() + 1);
                if (player.getLastWall() > game.getSettings().getWallUpdate()) {
                    player.getWalls().add(new Wall(player.getX(), player.getY()));
                    player.setLastWall(0);
                }
                // Math.cos and Math.sin take radians; each tick moves playerSpeed units along the
                // angle.
                player.setX(player.getX() + game.getSettings().getPlayerSpeed() * Math.cos(player.getAngle()));
                player.setY(player.getY() + game.getSettings().getPlayerSpeed() * Math.sin(player.getAngle()));
            }
        });

        // The flag flips each run, so state is broadcast every second run.
        if (game.isUpdateNeeded()) {
            GameUpdate update = new GameUpdate();
            update.setTime(game.getLastUpdate());
            update.setPlayers(game.getPlayers().values());
            SocketUtils.broadcast(game, "gameUpdate", new ObjectMapper().writeValueAsString(update));
            game.setUpdateNeeded(false);
        } else {
            game.setUpdateNeeded(true);
        }
    }

    private void killPlayer(String id) {
        // The player keeps its id, name and angle but gets a new position, colour and empty trail.
        Player player = game.getPlayers().get(id);
        initPlayer(player);
        System.out.println("[GAME] Player " + player.getName() + " (" + id + ") is dead | status: " + player.getX()
                + " " + player.getY() + " " + player.getColor());
        try {
            SocketUtils.sendObject(game.getSessions().get(id), "gamePlayerDead", new ObjectMapper().writeValueAsString(player));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when C lies in the box spanning A and B widened by radius, which keeps the
     * line-distance test to points near the segment.
     */
    private boolean isCloseToWall(double xa, double ya, double xb, double yb, double xc, double yc, double radius) {
        double xar = Math.min(xa, xb) - radius;
        double yar = Math.min(ya, yb) - radius;
        double xbr = Math.max(xa, xb) + radius;
        double ybr = Math.max(ya, yb) + radius;

        if (xc >= xar && xc <= xbr && yc >= yar && yc <= ybr) {
            return true;
        }
        return false;
    }

    /**
     * Distance from C to the infinite line through A and B: A(0,0), B(10,0), C(5,3) gives 30/10 =
     * 3, under radius 10. If A equals B the result is NaN and the test is false.
     */
    private boolean isCrossingLine(double xa, double ya, double xb, double yb, double xc, double yc, double radius) {
        double result = Math.abs((yb - ya) * xc - (xb - xa) * yc + xb * ya - yb * xa)
                / Math.sqrt(Math.pow(xb - xa, 2) + Math.pow(yb - ya, 2));

        if (result < radius) {
            return true;
        }
        return false;
    }

    private Player initPlayer(Player player) {
        Random rand = new Random();
        // Each coordinate is uniform over the middle half of the arena, 250 to 750 with arenaSize
        // 1000.
        double x = game.getSettings().getArenaSize() * (0.25 + Math.random() * (0.75 - 0.25));
        double y = game.getSettings().getArenaSize() * (0.25 + Math.random() * (0.75 - 0.25));

        player.setLastWall(0);
        player.setWalls(new ArrayList<Wall>());
        // The bound covers every 24-bit value and %06x pads to six hex digits.
        player.setColor(String.format("#%06x", rand.nextInt(0xFFFFFF + 1)));
        player.setX(x);
        player.setY(y);
        return player;
    }

}
