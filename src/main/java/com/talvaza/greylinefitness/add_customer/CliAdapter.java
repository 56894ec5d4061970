/*
 * Lists clients with up to five text lines each (name, mobile, email, address, city), marks the
 * search text in red wherever it occurs in a line, and reports a tapped client to CliStatus. A
 * null entry in the list is drawn as a loading row with an indeterminate progress bar. A scroll
 * listener added in the constructor calls OnLoadMoreListener.onLoadMore once the last item comes
 * into view. It then holds back further calls until setLoaded clears isLoading. The adapter reads
 * the caller's list but never changes it, so rows the caller adds appear once the adapter is
 * notified.
 */
package com.talvaza.greylinefitness.add_customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;

import java.util.List;

public class CliAdapter extends RecyclerView.Adapter
{
    /**
     * Row kinds returned by getItemViewType: a null list entry is a loading row and anything else
     * is a client row.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    // The minimum amount of items to have below your current scroll position  before loading more.
    private final int visibleThreshold = 1;
    private final List<CliModel> mArryList;
    private final CliStatus mCliStatus;
    /**
     * Text to highlight. Null becomes "" at bind time, and spanSearchText stores it back trimmed
     * and lower-cased.
     */
    String mSearchString;
    /**
     * True from the moment onLoadMore is requested until setLoaded, which stops repeated requests
     * while scrolling goes on.
     */
    private boolean isLoading;
    private OnLoadMoreListener mListener;
    /**
     * Refreshed from the layout manager on each scroll event and read only by the scroll listener.
     */
    private int lastVisibleItem,totalItemCount;

    /**
     * The RecyclerView must already have a LinearLayoutManager, because it is read only once,
     * here. If it is null, the first scroll throws AssertionError.
     */
    public CliAdapter(Context mContext, List<CliModel> mArryList, RecyclerView mRecyclerView,String mSearchString, CliStatus mCliStatus)
    {
        this.mArryList = mArryList;
        this.mCliStatus=mCliStatus;
        this.mSearchString=mSearchString;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (linearLayoutManager == null)
                {
                    throw new AssertionError();
                }
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // With 20 items, loading fires once position 19 is visible (20 <= 19 + 1).
                // Position 18 gives 20 <= 19, so nothing happens. isLoading then blocks repeated
                // calls until the caller's setLoaded.
                if (!isLoading && totalItemCount <= ((lastVisibleItem + visibleThreshold))) {
                    // isLoading is set whether or not a listener is attached. A listener set after
                    // the threshold was crossed is therefore not called until setLoaded runs.
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == VIEW_TYPE_ITEM)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_client_menu, parent, false);
            return new MyViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_LOADING)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_2, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }


    /**
     * Colours the first case-insensitive match of mSearchString within the line. Both strings are
     * trimmed and lower-cased before indexOf, and the span goes on the TextView's current text.
     * The callers therefore set that text to the same trimmed value first, so the offsets line up.
     * E.g. "road" on "Main Road" gives start 5 and end 9, which covers "Road".
     */
    private  void spanSearchText(String originalString, TextView clientLine)
    {
        int startPos,endPos;

        if (mSearchString.length() > 0)
        {

            if (originalString.length() > 0)
            {
                // Assigns the field itself, so later binds use the trimmed, lower-cased search
                // text.
                mSearchString = mSearchString.trim().toLowerCase(); //lower case
                originalString = originalString.trim().toLowerCase();
                if (originalString.contains(mSearchString))
                {
                    startPos = originalString.indexOf(mSearchString);
                    endPos = startPos + mSearchString.length();

                    Spannable spanString = Spannable.Factory.getInstance().newSpannable(clientLine.getText());
                    int color = 0xFFFF0000; //red color
                    ForegroundColorSpan fgcspan = new ForegroundColorSpan(color);
                    spanString.setSpan(fgcspan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    clientLine.setText(spanString);
                }
            }
        }
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
        // position while this flag is set.
        holder.setIsRecyclable(false);

        if (holder instanceof MyViewHolder)
        {
            // Guards the length checks below against a null search string.
            if (mSearchString == null)
            {
                mSearchString = "";
            }

            final MyViewHolder myViewHolder = (MyViewHolder)holder;
            final CliModel rowItem = mArryList.get(position);

            String stName = rowItem.getCliName();
            // A null field, or the text "null" in any letter case, shows as empty, and any other
            // value is trimmed. The same rule is repeated for each of the five lines.
            if (stName != null && !stName.equalsIgnoreCase("null"))
            {
                stName = stName.trim();
            }
            else
            {
                stName = "";
            }

            myViewHolder.clientLine_1.setText(stName);
            if ((mSearchString.length() > 0) && (stName.length() > 0))
            {
                spanSearchText(stName, myViewHolder.clientLine_1);
            }


            String stMobile = rowItem.getCliMobile();
            if (stMobile != null && !stMobile.equalsIgnoreCase("null"))
            {
                stMobile = stMobile.trim();
            }
            else
            {
                stMobile = "";
            }
            myViewHolder.clientLine_2.setText(stMobile);
            if ((mSearchString.length() > 0) && (stMobile.length() > 0))
            {
                spanSearchText(stMobile, myViewHolder.clientLine_2);
            }



            String stEmail = rowItem.getCliEmail();
            if (stEmail != null && !stEmail.equalsIgnoreCase("null"))
            {
                stEmail = stEmail.trim();
            }
            else
            {
                stEmail = "";
            }
            myViewHolder.clientLine_3.setText(stEmail);
            if ((mSearchString.length() > 0) && (stEmail.length() > 0))
            {
                spanSearchText(stEmail, myViewHolder.clientLine_3);
            }


            String stAddress = rowItem.getCliAddr();
            if (stAddress != null && !stAddress.equalsIgnoreCase("null"))
            {
                stAddress = stAddress.trim();
            }
            else
            {
                stAddress = "";
            }
            myViewHolder.clientLine_4.setText(stAddress);
            if ((mSearchString.length() > 0) && (stAddress.length() > 0))
            {
                spanSearchText(stAddress, myViewHolder.clientLine_4);
            }



            String stCity = rowItem.getCliCity();
            if (stCity != null && !stCity.equalsIgnoreCase("null"))
            {
                stCity = stCity.trim();
            }
            else
            {
                stCity = "";
            }
            myViewHolder.clientLine_5.setText(stCity);
            if ((mSearchString.length() > 0) && (stCity.length() > 0))
            {
                spanSearchText(stCity, myViewHolder.clientLine_5);
            }


            // Empty lines are set to GONE, so a client without an email or city takes up only the
            // lines it has.
            if (stName.length() > 0 )
            {
                myViewHolder.clientLine_1.setVisibility(View.VISIBLE);
            }
            else
            {
                myViewHolder.clientLine_1.setVisibility(View.GONE);
            }


            if (stMobile.length() > 0 )
            {
                myViewHolder.clientLine_2.setVisibility(View.VISIBLE);
            }
            else
            {
                myViewHolder.clientLine_2.setVisibility(View.GONE);
            }


            if (stEmail.length() > 0 )
            {
                myViewHolder.clientLine_3.setVisibility(View.VISIBLE);
            }
            else
            {
                myViewHolder.clientLine_3.setVisibility(View.GONE);
            }


            if (stAddress.length() > 0 )
            {
                myViewHolder.clientLine_4.setVisibility(View.VISIBLE);
            }
            else
            {
                myViewHolder.clientLine_4.setVisibility(View.GONE);
            }


            if (stCity.length() > 0 )
            {
                myViewHolder.clientLine_5.setVisibility(View.VISIBLE);
            }
            else
            {
                myViewHolder.clientLine_5.setVisibility(View.GONE);
            }

            myViewHolder.selectClient.setOnClickListener(v -> {

                if (mCliStatus != null)
                {
                    // Passes the raw, untrimmed model values, so a null field stays null, with the
                    // status "selected". The argument order follows CliStatus: id, name, city,
                    // address, email, mobile.
                    mCliStatus.onCustomer(rowItem.getCliId(),rowItem.getCliName(),rowItem.getCliCity(),rowItem.getCliAddr(),rowItem.getCliEmail(),rowItem.getCliMobile(),"selected");
                }
            });

        }
        else if (holder instanceof LoadingViewHolder)
        {
            final LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
            // A loading row holds no data, so only the spinner is set up.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemViewType(int position)
    {
        // A null entry marks the loading row; e.g. twenty clients followed by null show a progress
        // row at position 20.
        return mArryList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        if (mArryList == null)
        {
            return 0;
        }
        return mArryList.size();

    }

    /**
     * Client row: selectClient is the tap target, and clientLine_1 to clientLine_5 hold the name,
     * mobile, email, address and city in that order.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout  selectClient;
        public TextView clientLine_1, clientLine_2, clientLine_3, clientLine_4, clientLine_5;

        public MyViewHolder(View parent)
        {
            super(parent);
            selectClient     = parent.findViewById(R.id.select_client);
            clientLine_1 = parent.findViewById(R.id.client_line_1);
            clientLine_2 = parent.findViewById(R.id.client_line_2);
            clientLine_3 = parent.findViewById(R.id.client_line_3);
            clientLine_4 = parent.findViewById(R.id.client_line_4);
            clientLine_5 = parent.findViewById(R.id.client_line_5);

        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        ProgressBar progressBar;

        LoadingViewHolder(View view)
        {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * The scroll callback checks for null, so this may be set after construction.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener)
    {
        this.mListener = mOnLoadMoreListener;
    }

    /**
     * Called once the asked-for rows are in the list, so that nearing the new end asks again.
     */
    public void setLoaded()
    {
        isLoading = false;
    }

    /**
     * Implemented by the caller to fetch more rows. Once they are in the list, setLoaded must be
     * called before the next request can fire.
     */
    public interface OnLoadMoreListener
    {
        void onLoadMore();
    }

}
