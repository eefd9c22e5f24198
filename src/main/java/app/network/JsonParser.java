/*
 * Holds the app's shared Jackson mapper and reads JSON arrays into lists of a given model class.
 */
package app.network;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class JsonParser {
  /** Binds JSON to the models' fields by name; fields a model lacks are passed over. */
  public static final ObjectMapper mapper = new ObjectMapper()
          .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  /**
   * A List-of-type collection type makes the elements instances of type rather than maps;
   * malformed text throws IOException.
   */
  public static <T> List<T> parseList(String text, Class<T> type) throws IOException {
    return mapper.readValue(text, mapper.getTypeFactory().constructCollectionType(List.class, type));
  }
}
