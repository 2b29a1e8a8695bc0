/*
 * Runs Client against a local JDK HttpServer that records every request it gets, so each test can
 * check both Client's results and what actually went over the wire. One test checks that JSON goes
 * out and comes back, that the session cookie set by /login rides on later calls, and that close
 * drops it. The other checks that each status tried outside 2xx surfaces as a ServerErrorException
 * carrying that status. setUp binds a fresh free port before each test and tearDown stops the
 * server, so the recorded list only ever holds one test's calls.
 */
package com.jalberix.android.driver.network;

import com.jalberix.server.dao.models.transport.Period;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ClientTest {

    /**
     * Each entry is "METHOD path cookie body"; a request with no Cookie header records the text
     * null, because string concatenation renders a null that way.
     */
    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;
    private String url;

    /** Echoes /echo, answers /status/N with N, opens a session on /login; anything else answers text that is no JSON. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into url once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + body);
            if (path.equals("/login")) {
                // Only /login opens a session, so only the calls after it should carry
                // JSESSIONID=s1.
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/; HttpOnly");
            }
            // Every path but /echo answers "<html>", which is not JSON, so the null results
            // asserted below show that no parse is attempted when no result class is given.
            byte[] out = (path.equals("/echo") ? body : "<html>").getBytes(StandardCharsets.UTF_8);
            // For /status/300, substring(8) is "300", which becomes the response code; every other
            // path answers 200.
            exchange.sendResponseHeaders(path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void jsonGoesBothWaysAndTheLoginSessionGoesWithTheCallsAfterIt() throws Exception {
        Client client = new Client(null);
        assertNull(client.post(null, url + "/login", null));
        Period period = new Period();
        period.setTimeFrom(1);
        period.setTimeTo(2);
        // The echo sends back {"timeFrom":1,"timeTo":2} unchanged, so reading timeTo as 2 checks
        // both the serialization and the parse.
        assertEquals(2, client.put(period, url + "/echo", Period.class).getTimeTo());
        assertNull(client.get(url + "/x", null));
        // After close, the call to /y goes out with no Cookie header, which shows that close is
        // expected to drop the session.
        client.close();
        client.get(url + "/y", null);
        // A null payload leaves an empty body, which is why the login and GET entries end in a
        // space.
        assertEquals(Arrays.asList("POST /login null ", "PUT /echo JSESSIONID=s1 {\"timeFrom\":1,\"timeTo\":2}",
                "GET /x JSESSIONID=s1 ", "GET /y null "), requests);
    }

    @Test
    public void aStatusOutsideSuccessThrowsItAsTheErrorCode() throws Exception {
        Client client = new Client(null);
        // 300 is included alongside client and server errors: anything that is not a success must
        // throw, each time with its own status.
        for (int status : new int[]{300, 400, 401, 403, 505}) {
            try {
                client.post(null, url + "/status/" + status, String.class);
                // Reached only if post returned instead of throwing; the status in the message
                // names the case that failed.
                fail(String.valueOf(status));
            } catch (ServerErrorException e) {
                assertEquals(status, e.getErrorCode());
            }
        }
    }
}
