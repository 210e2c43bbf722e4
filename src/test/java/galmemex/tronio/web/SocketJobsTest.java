/*
 * Tests each job of the server through the running application: a WebSocket client logs in,
 * steers, sends an unknown type and leaves on /socket, and the replies and broadcasts are checked.
 */
package galmemex.tronio.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Starts the whole application on a free random port, so the scheduled step runs by itself and
 * broadcasts arrive without the test driving them.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SocketJobsTest {

    /**
     * Filled in with the port picked at startup; connect builds the socket address from it.
     */
    @LocalServerPort
    int port;

    /**
     * JUnit creates a fresh instance for each test method, so each test starts with an empty queue
     * of parsed server messages in arrival order.
     */
    private final BlockingQueue<JsonNode> received = new LinkedBlockingQueue<JsonNode>();

    /**
     * The client handler parses each text frame as JSON and queues it. The handshake must finish
     * within 5 s, or get throws and the test fails.
     */
    private WebSocketSession connect(final BlockingQueue<JsonNode> queue) throws Exception {
        return new StandardWebSocketClient().doHandshake(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(final WebSocketSession session, final TextMessage message)
                    throws Exception {
                queue.add(new ObjectMapper().readTree(message.getPayload()));
            }
        }, "ws://localhost:" + port + "/socket").get(5, TimeUnit.SECONDS);
    }

    /**
     * Sends the login request without waiting for the reply, which callers then read from the
     * queue along with the messages that follow it.
     */
    private WebSocketSession login(final BlockingQueue<JsonNode> queue, final String name) throws Exception {
        WebSocketSession session = connect(queue);
        session.sendMessage(new TextMessage("{\"type\":\"login\",\"message\":\"" + name + "\"}"));
        return session;
    }

    /**
     * Fails the test rather than blocking forever when nothing arrives within 5 s. Each call waits
     * afresh, so a long search can take several times that long.
     */
    private static JsonNode next(final BlockingQueue<JsonNode> queue) throws InterruptedException {
        JsonNode message = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull(message, "no message within 5 s");
        return message;
    }

    /**
     * Drops messages of any other type until one of the given type arrives, then returns its
     * message field. This lets a test skip past broadcasts mixed in with replies.
     */
    private static JsonNode nextOfType(final BlockingQueue<JsonNode> queue, final String type)
            throws InterruptedException {
        JsonNode message = next(queue);
        while (!type.equals(message.get("type").asText())) {
            message = next(queue);
        }
        return message.get("message");
    }

    /**
     * The gameUpdate sent as a login reply holds a bare player array, while scheduled broadcasts
     * have a time field. This skips the first kind and returns a whole broadcast message.
     */
    private static JsonNode nextBroadcast(final BlockingQueue<JsonNode> queue) throws InterruptedException {
        JsonNode message = nextOfType(queue, "gameUpdate");
        while (!message.has("time")) {
            message = nextOfType(queue, "gameUpdate");
        }
        return message;
    }

    /**
     * Returns null when no player of that name is listed, which the removal test uses as its stop
     * condition.
     */
    private static JsonNode playerNamed(final JsonNode broadcast, final String name) {
        for (JsonNode player : broadcast.get("players")) {
            if (name.equals(player.get("name").asText())) {
                return player;
            }
        }
        return null;
    }

    @Test
    void loginRepliesInOrderThenBroadcasts() throws Exception {
        WebSocketSession session = login(received, "ann");

        // The three login replies come in a fixed order before any broadcast: login with the
        // player, then gameSettings, then gameUpdate holding an array.
        JsonNode first = next(received);
        assertEquals("login", first.get("type").asText());
        assertEquals("ann", first.get("message").get("name").asText());
        assertEquals("gameSettings", next(received).get("type").asText());
        JsonNode third = next(received);
        assertEquals("gameUpdate", third.get("type").asText());
        assertTrue(third.get("message").isArray());

        JsonNode broadcast = nextBroadcast(received);
        assertTrue(broadcast.get("time").has("epochSecond"));
        assertNotNull(playerNamed(broadcast, "ann"));
        session.close();
    }

    @Test
    void secondLoginIsRefused() throws Exception {
        WebSocketSession session = login(received, "bob");
        nextOfType(received, "login");
        session.sendMessage(new TextMessage("{\"type\":\"login\",\"message\":\"bob\"}"));

        assertEquals("cant login twice", nextOfType(received, "error").asText());
        session.close();
    }

    @Test
    void updateSteersThePlayer() throws Exception {
        WebSocketSession session = login(received, "cid");
        nextOfType(received, "login");
        // About pi/2 radians, which points along increasing y. Skipping the next two broadcasts
        // gives the steer time to take effect before positions are compared.
        session.sendMessage(new TextMessage("{\"type\":\"update\",\"message\":{\"angle\":1.5707963,\"targetAngle\":1.5707963}}"));
        nextBroadcast(received);
        nextBroadcast(received);

        // Between two consecutive broadcasts the player should move only in y: y grows while x
        // stays within 0.001.
        JsonNode before = playerNamed(nextBroadcast(received), "cid");
        JsonNode after = playerNamed(nextBroadcast(received), "cid");
        assertTrue(after.get("y").asDouble() > before.get("y").asDouble());
        assertEquals(before.get("x").asDouble(), after.get("x").asDouble(), 0.001);
        session.close();
    }

    @Test
    void unknownTypeGetsAnError() throws Exception {
        WebSocketSession session = connect(received);
        // No login comes first, so an unknown type is answered even on a socket that has not
        // logged in.
        session.sendMessage(new TextMessage("{\"type\":\"foo\"}"));

        assertEquals("unknow command", nextOfType(received, "error").asText());
        session.close();
    }

    @Test
    void closingTheSocketRemovesThePlayer() throws Exception {
        // The leaving client gets its own queue, so its messages never mix into the queue that is
        // watched for the removal.
        BlockingQueue<JsonNode> leavingQueue = new LinkedBlockingQueue<JsonNode>();
        WebSocketSession leaving = login(leavingQueue, "gone");
        nextOfType(leavingQueue, "login");
        WebSocketSession staying = login(received, "stay");
        nextOfType(received, "login");
        assertNotNull(playerNamed(nextBroadcast(received), "gone"));

        leaving.close();
        // Reads broadcasts until one no longer lists the player, and fails once 5 s have passed
        // since close. Each read can itself wait up to 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (playerNamed(nextBroadcast(received), "gone") != null) {
            assertTrue(System.currentTimeMillis() < deadline, "player still listed 5 s after closing");
        }
        staying.close();
    }
}
