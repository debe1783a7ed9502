package stub.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/** JSON for the replies, in the shapes the client's entity parser reads. */
final class Json {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Json() {
	}

	/** An object of the keys and values given in turn. */
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static String write(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A time as the client reads dates: "/Date(millis+0800)/". */
	static String date(long millis) {
		return "/Date(" + millis + "+0800)/";
	}
}
