// Stand-in for the room server's other end: a plain test client of RoomServer, not the real service.
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A second room user for tests, speaking RoomServer's JSON lines:
 * {@code RoomClient bob = RoomClient.login(store.roomPort(), 2001, bob.id, bob.token);
 * bob.send("chat", "m_nDestUserId", 0, "m_strMsg", "hi", "m_nKind", 1); bob.next("gift", 5000);}
 */
public final class RoomClient implements AutoCloseable {
    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;

    private RoomClient(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    /** Connects and logs in (userId 0: a guest); returns after the login reply, which must be m_nResult 0. */
    public static RoomClient login(int port, int roomId, int userId, String token) throws Exception {
        RoomClient c = new RoomClient(port);
        c.send("login", "m_nRoomId", roomId, "m_nUserId", userId, "token", token == null ? "" : token);
        JSONObject reply = c.next("login", 5000);
        if (reply == null || reply.getInt("m_nResult") != 0) throw new IllegalStateException("room login: " + reply);
        return c;
    }

    public synchronized RoomClient send(String cmd, Object... kv) throws Exception {
        out.write(RoomServer.o(cmd, kv) + "\n");
        out.flush();
        return this;
    }

    /** The next message with this cmd (others are skipped), or null when none comes within timeoutMs or the line closes. */
    public JSONObject next(String cmd, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                String line = in.readLine();
                if (line == null) return null;
                JSONObject j = new JSONObject(line);
                if (j.optString("cmd").equals(cmd)) return j;
            }
        } catch (SocketTimeoutException e) {
            // none in time
        }
        return null;
    }

    @Override
    public void close() throws IOException { socket.close(); }
}
