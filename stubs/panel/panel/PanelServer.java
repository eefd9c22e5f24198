/*
 * Stand-in for the IPTV panel server that RequestConfig.baseUrl() points at: an HTTP server on a
 * loopback port. A POST carries the form field "json", encoded with AppUtils.transform and
 * RequestConfig.key() as the app sends it; for the account in panel-data.json it answers a mode
 * listed there ("packages", "channels") with that list, encoded back, and anything else with a blank
 * reply. A GET of a stream link answers a WAV of three seconds of silence, whole whatever range is
 * asked. Each request is logged with its user agent.
 */
package panel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.RequestConfig;
import app.util.AppUtils;

public class PanelServer {
  /** "METHOD path user-agent", and the range asked for if any, one line a request. */
  public final List<String> log = Collections.synchronizedList(new ArrayList<>());
  private final JsonNode data;
  private final HttpServer server;

  public PanelServer() throws IOException {
    data = new ObjectMapper().readTree(new File("stubs/panel/panel-data.json"));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String range = exchange.getRequestHeaders().getFirst("Range");
    log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
            + exchange.getRequestHeaders().getFirst("User-Agent") + (range != null ? " " + range : ""));
    byte[] reply = exchange.getRequestMethod().equals("GET") ? silence(3)
            : answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }

  private byte[] answer(String form) throws IOException {
    String key = new RequestConfig().key();
    int start = form.indexOf("\r\n\r\n", form.indexOf("name=\"json\"")) + 4;
    JsonNode request = new ObjectMapper().readTree(AppUtils.transform(form.substring(start, form.indexOf("\r\n--", start)), key));
    JsonNode account = data.get("account");
    JsonNode list = data.get("modes").get(request.path("mode").asText());
    if (list == null || !request.path("user").asText().equals(account.get("user").asText())
            || !request.path("pass").asText().equals(account.get("pass").asText()))
      return new byte[0];
    return AppUtils.transform(list.toString(), key).getBytes(StandardCharsets.UTF_8);
  }

  /** A WAV file of silence: 8 kHz, mono, 16 bits. */
  private static byte[] silence(int seconds) {
    int size = 8000 * 2 * seconds;
    ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
    wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
            .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
            .put("data".getBytes()).putInt(size);
    return wav.array();
  }
}
