/*
 * Opens help from the panel and checks that the expandable list has one group per question and
 * that tapping a question expands it to show the matching answer.
 */
package com.ralrirex.futian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrirex.futian.AppTest;
import com.ralrirex.futian.R;

import org.junit.Test;

public class HelpActivityTest extends AppTest {

    @Test
    public void questionOpensItsAnswer() throws Exception {
        tap(openPanel(), R.id.tv_funtion4);
        HelpActivity help = phone.open(HelpActivity.class);
        ExpandableListView list = help.findViewById(R.id.expand_list);
        String[] questions = help.getResources().getStringArray(R.array.help_questions);
        String[] answers = help.getResources().getStringArray(R.array.help_answers);
        assertEquals(questions.length, list.getExpandableListAdapter().getGroupCount());
        // Rows are positional: child 1 is question 1's header, and once group 1 expands its answer
        // is laid out right after it as child 2.
        assertEquals(questions[1], ((TextView) list.getChildAt(1)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        phone.run(100);
        assertTrue(list.isGroupExpanded(1));
        assertEquals(answers[1], ((TextView) list.getChildAt(2)).getText().toString());
    }
}
