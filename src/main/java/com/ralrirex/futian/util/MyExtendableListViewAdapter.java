/*
 * Feeds the help screen's expandable list from two string-array resources, read once in the
 * constructor: questions[i] is group i and answers[i] is its single child. Group and child rows
 * are plain TextViews from platform layouts, and a recycled row only has its text replaced.
 */
package com.ralrirex.futian.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralrirex.futian.R;

/**
 * The help screen's list: each question opens its answer.
 */
public class MyExtendableListViewAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final String[] questions;
    /**
     * Must be at least as long as questions. Otherwise getChild and getChildView throw
     * ArrayIndexOutOfBoundsException for the groups past its end.
     */
    private final String[] answers;

    public MyExtendableListViewAdapter(Context context) {
        this.context = context;
        this.questions = context.getResources().getStringArray(R.array.help_questions);
        this.answers = context.getResources().getStringArray(R.array.help_answers);
    }

    @Override
    public int getGroupCount() {
        return questions.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question opens exactly one row, its answer, so childPosition is always 0 in the
        // methods below.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is not read; the answer depends only on the group.
        return answers[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since each group has one child. Group ids are the positions, and hasStableIds
        // reports them as stable because the arrays do not change after construction.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(android.R.layout.simple_expandable_list_item_1, questions[groupPosition], convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textView(android.R.layout.simple_list_item_1, answers[groupPosition], convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers take no selection clicks; only the question rows respond.
        return false;
    }

    private View textView(int layout, String text, View convertView, ViewGroup parent) {
        // A recycled view is cast to TextView and reused as it is. This relies on both platform
        // layouts having a TextView as their root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
