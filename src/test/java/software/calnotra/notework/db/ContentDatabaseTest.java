/*
 * Checks the row operations of ContentDatabase on a Robolectric SQLite database. Ids count up from
 * 1 in insert order and repeated text gets its own row. Update and delete by id return false when
 * the id is missing, and deleteContent removes every row holding the given text.
 */
package software.calnotra.notework.db;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseTest
{
	ContentDatabase db = new ContentDatabase(RuntimeEnvironment.getApplication());

	/**
	 * Renders each row as "id:text" in cursor order and closes the cursor afterwards.
	 */
	List<String> rows()
	{
		List<String> list = new ArrayList<>();
		Cursor c = db.getAllContents();
		while (c.moveToNext())
			list.add(c.getInt(c.getColumnIndex(ContentDatabase.KEY_ROWID)) + ":" + c.getString(c.getColumnIndex(ContentDatabase.CONTENT_KEY)));
		c.close();
		return list;
	}

	@Test
	public void storesUpdatesAndDeletesRows()
	{
		assertTrue(db.insert("a"));
		assertTrue(db.insert("b"));
		assertTrue(db.insert("a"));
		assertTrue(db.insert("d"));
		assertEquals(List.of("1:a","2:b","3:a","4:d"),rows());

		assertTrue(db.update(2,"c"));
		assertFalse(db.update(9,"x"));
		assertTrue(db.delete(4));
		assertFalse(db.delete(4));
		assertEquals(List.of("1:a","2:c","3:a"),rows());

		// One call removes both "a" rows; calling again, or passing null, matches nothing and
		// returns false.
		assertTrue(db.deleteContent("a"));
		assertFalse(db.deleteContent("a"));
		assertFalse(db.deleteContent(null));
		assertEquals(List.of("2:c"),rows());

		db.purge();
		assertTrue(rows().isEmpty());
	}
}
