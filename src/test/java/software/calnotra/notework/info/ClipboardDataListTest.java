/*
 * Checks the static in-memory list of ClipboardDataList against the database. initialize appends
 * the stored rows to whatever the list already holds, reset empties both, matching compares exact
 * text, and deleteContent changes only the database. The list is static and outlives each test, so
 * @Before clears it; contents() is shared with MainViewTest.
 */
package software.calnotra.notework.info;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import software.calnotra.notework.db.ContentDatabase;

@RunWith(RobolectricTestRunner.class)
public class ClipboardDataListTest
{
	Context ctx = RuntimeEnvironment.getApplication();
	ContentDatabase db = new ContentDatabase(ctx);

	@Before
	public void emptyList()
	{
		ClipboardDataList.getList().clear();
	}

	/**
	 * Only content is set; the other fields keep their defaults.
	 */
	static ClipboardInfo info(String content)
	{
		ClipboardInfo item = new ClipboardInfo();
		item.content = content;
		return item;
	}

	public static List<String> contents()
	{
		List<String> list = new ArrayList<>();
		for (ClipboardInfo item : ClipboardDataList.getList())
			list.add(item.content);
		return list;
	}

	@Test
	public void initializeAppendsRowsInOrderAndResetEmptiesBoth()
	{
		ClipboardDataList.initialize(ctx);
		assertTrue(ClipboardDataList.isListEmpty());
		db.insert("x");
		db.insert("y");
		ClipboardDataList.getList().add(info("kept"));
		// "kept" stays first and the rows follow in insert order, so initialize neither clears the
		// list nor reorders it; loaded items start outside edit mode.
		ClipboardDataList.initialize(ctx);
		assertEquals(List.of("kept","x","y"),contents());
		assertFalse(ClipboardDataList.getList().get(1).bEditMode);

		ClipboardDataList.reset(ctx);
		assertTrue(ClipboardDataList.isListEmpty());
		// Initializing again after reset loads nothing, so reset also emptied the database.
		ClipboardDataList.initialize(ctx);
		assertTrue(ClipboardDataList.isListEmpty());
	}

	@Test
	public void isContentInListMatchesExactText()
	{
		ClipboardDataList.getList().add(info("Note"));
		assertTrue(ClipboardDataList.isContentInList("Note"));
		// Case and a trailing space both prevent a match.
		assertFalse(ClipboardDataList.isContentInList("note"));
		assertFalse(ClipboardDataList.isContentInList("Note "));
	}

	@Test
	public void deleteContentRemovesEveryMatchingRowButNotTheListEntry()
	{
		assertFalse(ClipboardDataList.deleteContent(ctx,info("a")));
		db.insert("a");
		db.insert("b");
		db.insert("a");
		ClipboardDataList.getList().add(info("a"));
		// Both "a" rows are removed but the list entry stays; reloading from the database then
		// leaves only "b".
		assertTrue(ClipboardDataList.deleteContent(ctx,info("a")));
		assertFalse(ClipboardDataList.deleteContent(ctx,info("a")));
		assertEquals(List.of("a"),contents());
		ClipboardDataList.getList().clear();
		ClipboardDataList.initialize(ctx);
		assertEquals(List.of("b"),contents());
	}
}
