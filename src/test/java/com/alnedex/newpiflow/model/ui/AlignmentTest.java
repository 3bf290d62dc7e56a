/*
 * Tests the block-balancing helpers used by card layout. ArrangeMentProblem.combine lists index
 * triples in lexicographic order, or returns null when fewer than three values are given.
 * AlignmentProblem.solve picks the triple whose first height best matches the sum of the other
 * two, and splits the items into that triple and the rest. AlignedTextView must give a letter
 * wider than the line a line of its own. Items are bare PiDataItems with only an id and a height
 * set.
 */
package com.alnedex.newpiflow.model.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.aligendText.AlignedTextView;
import com.alnedex.se.model.FlowNewsinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlignmentTest {

    @Test
    public void combineGivesEveryTripleInOrderOrNullWhenTooFew() {
        // From five values come C(5,3) = 10 triples, each in ascending order, with the list in
        // lexicographic order.
        List<int[]> triples = new ArrangeMentProblem().combine(new int[]{0, 1, 2, 3, 4}, 3);
        int[][] expected = {{0, 1, 2}, {0, 1, 3}, {0, 1, 4}, {0, 2, 3}, {0, 2, 4}, {0, 3, 4},
                {1, 2, 3}, {1, 2, 4}, {1, 3, 4}, {2, 3, 4}};
        assertEquals(expected.length, triples.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], triples.get(i));
        }
        // Exactly three values give the single triple.
        assertEquals(1, new ArrangeMentProblem().combine(new int[]{7, 8, 9}, 3).size());
        // With fewer than three values the result is null, not an empty list.
        assertNull(new ArrangeMentProblem().combine(new int[]{0, 1}, 3));
    }

    @Test
    public void solvePicksTheMostEvenTripleTheEarliestOnTies() {
        // 10 against 6 + 4 is the only exact balance.
        List<PiDataItem> bags = items(10, 6, 5, 4, 3);
        // This copy keeps the original order for the lookups below, whatever the problem does with
        // the list passed to it.
        List<PiDataItem> given = new ArrayList<PiDataItem>(bags);
        AlignmentProblem problem = new AlignmentProblem(bags);
        problem.solve();
        AlignmentItems result = problem.getAlignmentItems();
        assertEquals(Arrays.asList(given.get(0), given.get(1), given.get(3)), result.getFirstThree());
        // The two items left out of the triple go to the TwoThree group in their original order,
        // and no Twos remain.
        assertEquals(Arrays.asList(given.get(2), given.get(4)), result.getTwoThree());
        assertTrue(result.getTwos().isEmpty());

        // 6 against 3 + 3 balances three ways; the first combination wins.
        given = items(6, 3, 3, 3);
        problem = new AlignmentProblem(new ArrayList<PiDataItem>(given));
        problem.solve();
        assertEquals(given.subList(0, 3), problem.getAlignmentItems().getFirstThree());
        assertEquals(given.subList(3, 4), problem.getAlignmentItems().getTwoThree());

        // With only two items no triple exists, so no alignment items are produced.
        problem = new AlignmentProblem(items(5, 4));
        problem.solve();
        assertNull(problem.getAlignmentItems());
    }

    @Test(timeout = 20000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void articleTextPutsALetterWiderThanTheLineOnALineOfItsOwn() {
        AlignedTextView one = new AlignedTextView(RuntimeEnvironment.getApplication(), "W", 40);
        // The width passed to mesure is narrower than one W, so each letter needs its own line and
        // three letters must measure taller than one.
        one.mesure(10);
        AlignedTextView three = new AlignedTextView(RuntimeEnvironment.getApplication(), "WWW", 40);
        three.mesure(10);
        assertTrue(three.getRectHeight() > one.getRectHeight());
    }

    /**
     * Builds placeholder items whose id is their index, so results can be traced back to input
     * positions.
     */
    private static List<PiDataItem> items(int... heights) {
        List<PiDataItem> items = new ArrayList<PiDataItem>();
        for (int i = 0; i < heights.length; i++) {
            FlowNewsinfo info = new FlowNewsinfo();
            info.setId(String.valueOf(i));
            PiDataItem item = new PiDataItem(info);
            item.height = heights[i];
            items.add(item);
        }
        return items;
    }
}
