package com.ralvaria.gc.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pattern;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Result;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The recognizer's rules: direction, completeness, strokes, bad input, and normalize for drawing. */
public class ContinuousGestureRecognizerTest {

    /** Points every 10 px along the corners given as x0, y0, x1, y1, ... */
    static List<Pt> stroke(int... corners) {
        List<Pt> pts = new ArrayList<Pt>();
        for (int i = 0; i + 3 < corners.length; i += 2) {
            int x0 = corners[i], y0 = corners[i + 1], x1 = corners[i + 2], y1 = corners[i + 3];
            int steps = (int) Math.max(1, Math.hypot(x1 - x0, y1 - y0) / 10);
            for (int s = 0; s < steps; s++) {
                pts.add(new Pt(x0 + (x1 - x0) * s / steps, y0 + (y1 - y0) * s / steps));
            }
        }
        pts.add(new Pt(corners[corners.length - 2], corners[corners.length - 1]));
        return pts;
    }

    private static ContinuousGestureRecognizer recognizer(Object context, List<Pt> template) {
        return new ContinuousGestureRecognizer(Collections.singletonList(new Pattern(new Template("", template), context)));
    }

    @Test
    public void onlyTheWholeStrokeInItsDirectionMatches() {
        List<Pt> l = stroke(100, 100, 100, 500, 400, 500);
        ContinuousGestureRecognizer recognizer = recognizer("L", l);

        assertEquals(100, recognizer.recognize(stroke(300, 200, 300, 700, 660, 690)).get(0).getProbabilityPercent());
        // the first half of the L (its down stroke) is a prefix, not the gesture
        assertTrue(recognizer.recognize(stroke(100, 100, 100, 500)).get(0).getProbabilityPercent() < 100);
        // the same L drawn backwards
        List<Pt> backwards = new ArrayList<Pt>(l);
        Collections.reverse(backwards);
        assertTrue(recognizer.recognize(backwards).get(0).getProbabilityPercent() < 100);
    }

    @Test
    public void strokesSeparatedByNullAreOneGesture() {
        // two fingers swiping down side by side, as GraphicalGesturePathStack joins them
        List<Pt> two = new ArrayList<Pt>(stroke(100, 100, 100, 500));
        two.add(null);
        two.addAll(stroke(300, 100, 300, 500));
        Template template = new Template("", two);
        assertEquals(2, template.getTouchPointCount());

        Pattern fingers = new Pattern(template, "two");
        Pattern broken = new Pattern(null, "none");
        Pattern dot = new Pattern(new Template("", Arrays.asList(new Pt(5, 5), null, new Pt(5, 5))), "dot");
        List<Result> results = new ContinuousGestureRecognizer(Arrays.asList(broken, fingers, dot))
                .recognize(two);
        // patterns without a usable template are left out
        assertEquals(1, results.size());
        assertSame(fingers, results.get(0).getPattern());
        assertEquals(100, results.get(0).getProbabilityPercent());

        try {
            recognizer("L", stroke(100, 100, 100, 500)).recognize(Arrays.asList(new Pt(5, 5), null, new Pt(5, 5)));
            fail("a stroke without length can't be recognised");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void normalizeFitsTheBoxKeepingProportionsAndStrokeBreaks() {
        List<Pt> pts = Arrays.asList(new Pt(10, 10), new Pt(210, 10), null, new Pt(210, 110));
        List<Pt> box = ContinuousGestureRecognizer.normalize(pts, 5, 5, 100, 100);
        assertEquals(4, box.size());
        assertNull(box.get(2));
        // 200 x 100 scaled by 0.5 to 100 x 50, centred vertically in the 100 x 100 box at (5, 5)
        assertEquals(5, box.get(0).x);
        assertEquals(30, box.get(0).y);
        assertEquals(105, box.get(1).x);
        assertEquals(80, box.get(3).y);
    }
}
