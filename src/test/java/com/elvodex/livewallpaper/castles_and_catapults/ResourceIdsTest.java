/*
 * Parses the R.java that aapt wrote under target/aapt-r and reflects over the compiled R class,
 * putting both into sorted maps of type.name to id that must be equal. That file must exist before
 * the test runs.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The committed R.java is the compiled R: the ids aapt makes from res/ must be its ids. */
public class ResourceIdsTest {
  @Test
  public void aaptMakesTheCommittedIds() throws Exception {
    String generated = new String(Files.readAllBytes(Paths.get(
        "target/aapt-r/com/elvodex/livewallpaper/castles_and_catapults/R.java")), "UTF-8");
    TreeMap<String, Integer> made = new TreeMap<>();
    // [^}]* stops at the first closing brace, so each match covers one inner class with no nested
    // braces.
    Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(generated);
    while (type.find()) {
      Matcher id = Pattern.compile("int (\\w+)=0x(\\w+);").matcher(type.group(2));
      while (id.find()) {
        // parseUnsignedInt accepts ids with the top bit set, where parseInt would throw.
        made.put(type.group(1) + "." + id.group(1), Integer.parseUnsignedInt(id.group(2), 16));
      }
    }
    TreeMap<String, Integer> committed = new TreeMap<>();
    for (Class<?> c : R.class.getClasses()) {
      for (Field f : c.getFields()) {
        // styleable is left out because its int fields are attribute indices, not resource ids.
        if (f.getType() == int.class && !c.getSimpleName().equals("styleable")) {
          committed.put(c.getSimpleName() + "." + f.getName(), f.getInt(null));
        }
      }
    }
    assertEquals(committed, made);
  }
}
