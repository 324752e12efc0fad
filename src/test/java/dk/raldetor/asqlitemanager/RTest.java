/*
 * Checks by reflection that every id in R's nested classes is a static final int in package 0x7f,
 * that each class owns one type byte no other class shares, and that entry numbers fill 0..n-1. A
 * first pass tallies type bytes to pick the class's byte, and a second checks each field against
 * it.
 */
package dk.raldetor.asqlitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RTest {

    /** Every id is 0x7fTTEEEE: one type byte TT per class, entries EEEE numbered 0..n-1 with no gap or repeat. */
    @Test
    public void idsAreTypedAndNumberedWithoutGapOrCollision() throws Exception {
        // Maps each type byte to the class that first claimed it, across all classes.
        Map<Integer, String> typeOwners = new HashMap<>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            Field[] fields = type.getDeclaredFields();
            // Skipped because Collections.max would throw on an empty tally.
            if (fields.length == 0) {
                continue;
            }
            Map<Integer, Integer> typeCounts = new HashMap<>();
            for (Field field : fields) {
                String name = type.getSimpleName() + "." + field.getName();
                int modifiers = field.getModifiers();
                assertTrue(name + " is not a static final int", Modifier.isStatic(modifiers)
                        && Modifier.isFinal(modifiers) && field.getType() == int.class);
                int id = field.getInt(null);
                assertEquals(name + " is not in the app's package 0x7f", 0x7f, id >>> 24);
                // Example: 0x7f030002 counts once for type byte 0x03, with entry 2.
                typeCounts.merge((id >>> 16) & 0xff, 1, Integer::sum);
            }
            // The class's type byte is the one most of its fields carry; a field with another is the offender.
            int classType = Collections.max(typeCounts.entrySet(), Map.Entry.comparingByValue()).getKey();
            String owner = typeOwners.put(classType, type.getSimpleName());
            assertNull(type.getSimpleName() + " has the type byte of class " + owner, owner);
            // Sized to the field count n, so an entry at or past n fails, and n fields filling n
            // slots without collision leave no gap.
            String[] entries = new String[fields.length];
            for (Field field : fields) {
                String name = type.getSimpleName() + "." + field.getName();
                int id = field.getInt(null);
                assertEquals(name + " has another type byte than its class", classType, (id >>> 16) & 0xff);
                int entry = id & 0xffff;
                assertTrue(name + " is past the end of its class", entry < entries.length);
                assertNull(name + " collides with " + entries[entry], entries[entry]);
                entries[entry] = name;
            }
        }
    }
}
