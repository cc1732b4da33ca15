/*
 * Starts an HTTP server on the loopback interface that echoes the posted body, and on /file adds a
 * Content-Disposition header naming a file. The test checks that a form is URL-encoded in
 * insertion order, that a download is saved under the name from that header, and that without the
 * header no file is returned.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import net.HttpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Form posts and downloads named by the server, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the posted form; /file names it as a download.
		server.createContext("/", exchange -> {
			// The whole body is read before the response is sent, so the echo is complete.
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (exchange.getRequestURI().getPath().equals("/file"))
				exchange.getResponseHeaders().add("Content-Disposition", "inline; filename=\"a_b_7_NEWS.txt\"");
			// The length is the echoed body's, so the client gets exactly what it posted.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void postsTheFormAndSavesTheNamedFile() throws Exception {
		Map<String, String> form = new LinkedHashMap<>();
		form.put("language", "EN");
		form.put("datum", "0 & 1");
		// A LinkedHashMap keeps the order; "0 & 1" is encoded as "0+%26+1", with the space as +
		// and & as %26.
		assertEquals("language=EN&datum=0+%26+1", HttpHelper.fetchText(base + "/text", form));

		String dir = new File(tmp.getRoot(), "temp").getPath();
		// The saved file takes its name from the header, inside the given directory.
		File f = HttpHelper.downloadFile(base + "/file", form, dir);
		assertEquals(new File(dir, "a_b_7_NEWS.txt"), f);
		assertEquals("language=EN&datum=0+%26+1", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));

		// Without a file name from the server there is no download.
		assertNull(HttpHelper.downloadFile(base + "/text", null, dir));
	}
}
