/*
 * Builds the list screen in code: a detail panel, the issue list with its empty text, and a
 * centred spinner over them. onIssuesUpdated is the single refresh path. It reloads the section's
 * issues, recomputes the spinner and rebinds the shown issue, and runs on creation, on manager
 * updates, on spinner requests and on picks. The fragment listens to the issue manager from view
 * creation to view destruction, but hears spinner requests only between resume and pause.
 */
package com.ralvavan.dp.template.kiosk.component.issues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.basthome.android.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.activities.KioskMainTabActivity.SpinnerRequestListener;
import com.ralvavan.dp.template.kiosk.manager.KioskIssueManager;
import com.ralvavan.dp.template.kiosk.manager.SectionType.Section;
import com.ralvavan.events.DispatchListenersManager;

/**
 * Lists the issues of its section (argument "section_type", the store by default). A spinner
 * shows while a spinner request for the section ("force_spinner", or one heard while resumed)
 * holds: until the catalogue's fetches end. In "display_mode" 21 the issue of "issue_id" is
 * shown above the list; so is an issue picked in the list.
 */
public class IssueListFragment extends Fragment implements KioskIssueManager.IssuesListener, SpinnerRequestListener
{
    /**
     * Read from the arguments in onCreateView; everything else here filters by it.
     */
    private Section _section = Section.STORE;
    /**
     * Stays true only while the manager is busy: each refresh ANDs it with isBusy, so once the
     * fetches end it drops to false and only a new request sets it again.
     */
    private boolean _spinnerRequested;
    /**
     * The id of the issue in the detail panel, or null for none. It is kept across refreshes so
     * the panel follows updated issue data.
     */
    private String _shownIssueId;
    private ArrayAdapter<IssueKiosk> _adapter;
    private IssueDetailLayout _detail;
    private ProgressBar _spinner;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        // Arguments without a section keep the store default, and force_spinner is then ignored as
        // well.
        if (arguments != null && arguments.getSerializable("section_type") != null) {
            _section = (Section) arguments.getSerializable("section_type");
            // ORed in, so a false argument never clears a request already recorded.
            _spinnerRequested |= arguments.getBoolean("force_spinner");
        }
        FrameLayout root = new FrameLayout(getActivity());
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        _detail = new IssueDetailLayout(getActivity());
        _detail.setVisibility(View.GONE);
        column.addView(_detail);
        ListView list = new ListView(getActivity());
        _adapter = new ArrayAdapter<IssueKiosk>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                showIssue(_adapter.getItem(position).getId());
            }
        });
        // The list and the empty text each take weight 1 of the remaining height; setEmptyView
        // then shows only one of the two at a time.
        column.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(getActivity());
        // Chosen once from the section read above, so the section must be set before this line.
        empty.setText(_section == Section.LIBRARY ? R.string.kiosk_library_empty : R.string.kiosk_store_empty);
        empty.setGravity(Gravity.CENTER);
        column.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        list.setEmptyView(empty);
        root.addView(column);
        _spinner = new ProgressBar(getActivity());
        root.addView(_spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Passes this fragment as the issues listener, which onDestroyView removes again.
        KioskIssueManager.getInstance(getActivity()).initialize(getActivity(), this, null);
        // Runs after _adapter exists, so a shown issue refreshes at once; the refresh below runs
        // unconditionally for every other mode.
        if (arguments != null)
            applyArguments(arguments);
        // The first refresh fills the list and sets the spinner and the panel before the view is
        // returned.
        onIssuesUpdated();
        return root;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Spinner requests are heard only while the fragment is resumed; requests sent while it is
        // paused are missed.
        DispatchListenersManager.getInstance().addListener(SpinnerRequestListener.class, this);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        DispatchListenersManager.getInstance().removeListener(SpinnerRequestListener.class, this);
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops manager callbacks once the views are gone, because onIssuesUpdated touches
        // _adapter, _spinner and _detail.
        KioskIssueManager.getInstance(getActivity()).removeListener(this);
    }
    
    /** In display_mode 21, shows the issue of issue_id above the list. */
    public void applyArguments(Bundle arguments)
    {
        // Any other mode, or a missing display_mode read as 0, leaves the panel as it is.
        if (arguments.getInt("display_mode") == 21)
            showIssue(arguments.getString("issue_id"));
    }
    
    @Override
    public void onSpinnerRequested(Section section)
    {
        // Requests for other sections are ignored.
        if (section == _section) {
            _spinnerRequested = true;
            onIssuesUpdated();
        }
    }
    
    @Override
    public void onIssuesUpdated()
    {
        KioskIssueManager manager = KioskIssueManager.getInstance(getActivity());
        // Clears before adding, so each refresh replaces the list instead of appending duplicates.
        _adapter.clear();
        _adapter.addAll(manager.getIssues(_section));
        // If a request arrives while the manager is busy, the spinner stays visible; the first
        // refresh after the fetches end makes this false and hides it.
        _spinnerRequested &= manager.isBusy();
        _spinner.setVisibility(_spinnerRequested ? View.VISIBLE : View.GONE);
        // When the manager returns no issue for the id, the panel is hidden rather than showing
        // stale data.
        IssueKiosk issue = _shownIssueId == null ? null : manager.getIssueKiosk(_shownIssueId);
        if (issue != null)
            _detail.bindIssue(issue);
        _detail.setVisibility(issue == null ? View.GONE : View.VISIBLE);
    }
    
    private void showIssue(String issueId)
    {
        _shownIssueId = issueId;
        // Before the view exists there is no adapter, so the id is only stored and the first
        // refresh in onCreateView shows it.
        if (_adapter != null)
            onIssuesUpdated();
    }
}
