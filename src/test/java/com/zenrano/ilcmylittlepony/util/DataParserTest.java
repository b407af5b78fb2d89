/*
 * Tests the XML loading of templates, template details and colours from the app's data, and the
 * plist handler on a small inline document. The template test checks list order and ids, star
 * needs that never fall across the openable templates, and the marks of the last template, which
 * is not open. The detail test checks areas keyed by an ARGB colour and score rules that map
 * colour ids to points. The colour test checks that ids run from 1 to 18.
 */
package com.zenrano.ilcmylittlepony.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.zenrano.ilcmylittlepony.bean.Coordinate;
import com.zenrano.ilcmylittlepony.bean.DrawColor;
import com.zenrano.ilcmylittlepony.bean.Score;
import com.zenrano.ilcmylittlepony.bean.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void templatesComeInListOrderWithRisingStarNeedsAndTheLastNotOpen() {
		ArrayList<Template> templates = DataParser.loadXMLForTemplates(context);

		assertEquals(14, templates.size());
		int[] ids = new int[14];
		int need = 0;
		for (int i = 0; i < 14; i++) {
			Template t = templates.get(i);
			ids[i] = t.template_id;
			// The last template is skipped here: its star need is −1 and it has no scores.
			if (i < 13) {
				assertTrue(t.name, t.stars >= need);
				need = t.stars;
				assertEquals(3, t.scores.size());
			}
		}
		assertEquals("[2202, 2203, 2204, 2205, 2206, 2207, 2210, 2211, 2212, 2213, 2214, 2215, 2216, 2299]",
				Arrays.toString(ids));
		assertEquals(0, templates.get(0).stars);
		assertEquals(-1, templates.get(13).stars);
		assertNull(templates.get(13).scores);
		// Its colours are the text "null", not a null reference.
		assertEquals("null", templates.get(13).colors);

		Template first = templates.get(0);
		assertEquals("Meadow", first.name);
		assertEquals("13,15,16", first.colors);
		assertEquals("bg01,bg02", first.bgs);
		assertEquals(0.5f, first.app_time, 0f);
		assertEquals(30, first.one_star);
		assertEquals(60, first.two_star);
	}

	@Test
	public void templateDetailsKeyAreasByColourAndDoubleThePoints() {
		Template first = DataParser.loadXMLForTemplates(context).get(0);

		// Areas are keyed by an ARGB colour value.
		Coordinate mapped = first.coordinates.get(0xFFCC3399);
		assertEquals("675,450|675,275", mapped.normals);
		assertEquals("null", mapped.darks);
		Score body = first.scores.get(0);
		assertEquals(1000, body.coords.get(2).x);
		assertEquals(750, body.coords.get(2).y);
		// The first easy rule gives 30 for colour id 13, the second 10 for colour id 0.
		assertEquals(Arrays.asList(13), body.easy.get(0).colorIds);
		assertEquals(30, body.easy.get(0).score);
		assertEquals(Arrays.asList(0), body.easy.get(1).colorIds);
		assertEquals(10, body.easy.get(1).score);
	}

	@Test
	public void coloursHoldTheTwelveBaseAndTheCustomOnes() {
		SparseArray<DrawColor> colors = DataParser.loadXMLForColorArray(context);

		// Eighteen entries, keyed 1 to 18 by their own colorId.
		assertEquals(18, colors.size());
		for (int id = 1; id <= 18; id++) {
			assertEquals(id, colors.get(id).colorId);
		}
		assertEquals(0xFFFF3333, colors.get(1).argb);
		assertEquals(0xFFFFCCCC, colors.get(13).argb);
		// dr is the red channel of 0xFFFFCCCC: 0xCC = 204.
		assertEquals(204, colors.get(13).dr);
	}

	@Test
	public void plistHandlerReadsNestingAndGivesScalarsAsText() throws Exception {
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict>"
				+ "<key>list</key><array><dict><key>n</key><integer>7</integer><key>inner</key>"
				+ "<array><real>1.5</real><true/></array></dict><string>a &amp; b</string></array>"
				+ "<key>flag</key><false/><key>empty</key><dict/></dict></plist>";
		IPhonePlistHandler handler = new IPhonePlistHandler();
		// Parses with the platform's SAX parser, with the handler collecting the result.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(plist)), handler);

		Map<String, Object> root = handler.getMapResult();
		List<?> list = (List<?>) root.get("list");
		Map<?, ?> item = (Map<?, ?>) list.get(0);
		// Scalars come back as text: integer 7 as "7", the real and true as "1.5" and "true", and
		// the escaped ampersand decoded.
		assertEquals("7", item.get("n"));
		assertEquals(Arrays.asList("1.5", "true"), item.get("inner"));
		assertEquals("a & b", list.get(1));
		assertEquals("false", root.get("flag"));
		// An empty dict still yields a map, empty rather than null.
		assertTrue(((Map<?, ?>) root.get("empty")).isEmpty());
	}
}
