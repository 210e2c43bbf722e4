/*
 * Tests the rules of GameManager.step, called by hand on a game of its own with mocked sessions:
 * border and trail deaths, the own-trail exception, trail growth and the broadcast rhythm.
 */
package galmemex.tronio.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import galmemex.tronio.model.Game;
import galmemex.tronio.model.Player;
import galmemex.tronio.model.Wall;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

class GameManagerStepTest {

    private GameManager manager;
    private Game game;

    @BeforeEach
    void newGame() {
        game = new Game();
        manager = new GameManager();
        manager.game = game;
    }

    private WebSocketSession login(final String id) throws Exception {
        WebSocketSession session = mock(WebSocketSession.class);
        when(session.getId()).thenReturn(id);
        manager.login(session, id);
        return session;
    }

    private Player place(final String id, final double x, final double y, final Wall... walls) {
        Player player = game.getPlayers().get(id);
        player.setX(x);
        player.setY(y);
        player.setWalls(new ArrayList<Wall>(Arrays.asList(walls)));
        return player;
    }

    /** Runs one step that simulates a single tick, as under 8 ms have passed since the last. */
    private void stepOneTick() throws Exception {
        game.setLastUpdate(Instant.now());
        manager.step();
    }

    /** The messages of the given type sent to the session, as their message field. */
    private static List<JsonNode> sent(final WebSocketSession session, final String type) throws Exception {
        ArgumentCaptor<TextMessage> captor = ArgumentCaptor.forClass(TextMessage.class);
        verify(session, atLeast(0)).sendMessage(captor.capture());
        List<JsonNode> messages = new ArrayList<JsonNode>();
        for (TextMessage message : captor.getAllValues()) {
            JsonNode node = new ObjectMapper().readTree(message.getPayload());
            if (type.equals(node.get("type").asText())) {
                messages.add(node.get("message"));
            }
        }
        return messages;
    }

    @Test
    void playerAtTheBorderDiesAndIsResetInTheMiddle() throws Exception {
        WebSocketSession session = login("edge");
        place("edge", 995, 500, new Wall(900, 500), new Wall(990, 500));

        stepOneTick();

        List<JsonNode> dead = sent(session, "gamePlayerDead");
        assertEquals(1, dead.size());
        JsonNode reset = dead.get(0);
        assertEquals("edge", reset.get("name").asText());
        assertTrue(reset.get("x").asDouble() >= 250 && reset.get("x").asDouble() <= 750);
        assertTrue(reset.get("y").asDouble() >= 250 && reset.get("y").asDouble() <= 750);
        assertEquals(0, reset.get("walls").size());
    }

    @Test
    void anotherTrailKillsButOwnFreshestPointsDoNot() throws Exception {
        WebSocketSession ownerSession = login("owner");
        WebSocketSession crosserSession = login("crosser");
        // Six points along y = 400: the owner sits on the segment from 136 to 148, among its own
        // freshest points, while the crosser sits on the oldest segment.
        place("owner", 142, 405, new Wall(100, 400), new Wall(112, 400), new Wall(124, 400),
                new Wall(136, 400), new Wall(148, 400), new Wall(160, 400));
        place("crosser", 106, 405);

        stepOneTick();

        assertEquals(1, sent(crosserSession, "gamePlayerDead").size());
        assertEquals(0, sent(ownerSession, "gamePlayerDead").size());
        assertEquals(6, game.getPlayers().get("owner").getWalls().size());
    }

    @Test
    void trailGrowsEverySixthTickAndStateIsBroadcastEverySecondStep() throws Exception {
        WebSocketSession session = login("runner");
        Player player = place("runner", 500, 500);
        List<Integer> wallCounts = new ArrayList<Integer>();
        List<Integer> broadcastCounts = new ArrayList<Integer>();

        for (int step = 0; step < 6; step++) {
            stepOneTick();
            wallCounts.add(player.getWalls().size());
            // Login's own gameUpdate is the bare player array; broadcasts carry a time.
            broadcastCounts.add((int) sent(session, "gameUpdate").stream().filter(m -> m.has("time")).count());
        }

        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 1), wallCounts);
        assertEquals(Arrays.asList(0, 1, 1, 2, 2, 3), broadcastCounts);
        assertEquals(500 + 5 * 2, player.getWalls().get(0).getX(), 0.001);
    }
}
