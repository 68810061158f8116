/*
 * Binds hotel reviews into RecyclerView rows and handles the thumb-up button on each row. A click
 * first updates the review model (vote count and flag) and rebinds the row, and only then posts
 * the review id to the thumbUp endpoint. A successful response changes nothing further. An error
 * undoes both model changes, shows the error text in a toast and rebinds the row again. The
 * adapter and its request callbacks share the same review objects, so the model is the single
 * source the row is redrawn from.
 */
package com.evtelio.zbooking.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.BaseRequest;
import com.evtelio.zbooking.ResponseModel.BaseResponse;
import com.evtelio.zbooking.ResponseModel.HotelCommentResponseModel;
import com.evtelio.zbooking.http.CustomNetworkCore;
import com.evtelio.zbooking.http.RequestUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<HotelCommentResponseModel.CommentContent> commentContentList;
    private String TAG = "CommentAdapter";
    /**
     * One instance per adapter, made from the activity. Every thumb-up request is tagged with TAG.
     */
    private CustomNetworkCore networkCore;

    public CommentAdapter(Activity activity, List<HotelCommentResponseModel.CommentContent> commentContentList) {
        this.commentContentList = commentContentList;
        this.activity = activity;
        networkCore = new CustomNetworkCore(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.detail_comment_item, parent, false);
        return new CommentHelper(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommentHelper commentHelper = (CommentHelper) holder;

        final HotelCommentResponseModel.CommentContent commentContent = commentContentList.get(position);

        // A null or empty user name shows a fixed anonymous label.
        if (commentContent.bUserName == null || commentContent.bUserName.equals("")) {
            commentHelper.name.setText("匿名用户");
        } else {
            commentHelper.name.setText(commentContent.bUserName);
        }
        commentHelper.content.setText(commentContent.text);
        commentHelper.group.setText(commentContent.tripTypeName);
        // Appending "" makes each value a String, so setText never reads a number as a string
        // resource id.
        commentHelper.praiseNum.setText(commentContent.helpfulVotes + "");
        commentHelper.time.setText(commentContent.publishedTime+"");
        commentHelper.score.setText(commentContent.rating+"");
        // A review already thumbed up shows a disabled button and a blue count; any other review
        // shows an enabled button and a grey count.
        if (commentContent.hasThumbUp) {
            commentHelper.praiseBt.setEnabled(false);
            commentHelper.praiseNum.setTextColor(Color.parseColor("#0379FE"));

        } else {
            commentHelper.praiseBt.setEnabled(true);
            commentHelper.praiseNum.setTextColor(Color.parseColor("#808181"));

            //根据tag来回调
            commentHelper.praiseBt.setTag(position);
            commentHelper.praiseBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled at once, before the request, so a second tap cannot
                    // send a second vote while the first is pending.
                    commentHelper.praiseBt.setEnabled(false);
                    commentHelper.praiseNum.setTextColor(Color.parseColor("#0379FE"));


                    commentContent.helpfulVotes++;
                    commentContent.hasThumbUp = true;
                    final int index = (Integer) commentHelper.praiseBt.getTag();
                    // Rebinding now takes the hasThumbUp branch, which redraws the row from the
                    // updated model.
                    notifyItemChanged(index);
                    networkCore.requestByJson(new BaseRequest() {
                        @Override
                        public Map<String, Object> getParams() {
                            Map<String, Object> param = new HashMap<>();
                            // Sends the id of the review at the position stored in the tag, read
                            // when the request builds its parameters.
                            param.put("id", commentContentList.get(index).id);
                            return param;
                        }

                        @Override
                        public String getUrl() {
                            return RequestUrl.addHostAddress("zbooking/review/thumbUp");

                        }

                        @Override
                        public String getTag() {
                            return TAG;
                        }
                    }, new BaseResponse() {
                        @Override
                        public void onResponse(String response) {


                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            commentHelper.praiseBt.setEnabled(true);
                            commentHelper.praiseNum.setTextColor(Color.parseColor("#808181"));
                            commentContent.helpfulVotes--;
                            commentContent.hasThumbUp = false;
                            Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            notifyItemChanged(index);
                        }
                    });

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return commentContentList == null ? 0 : commentContentList.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does no further view searches.
     */
    static class CommentHelper extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView group;
        public TextView score;
        public TextView praiseNum;
        public TextView content;
        public TextView time;
        public Button praiseBt;


        public CommentHelper(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_com_item_name);
            group = (TextView) itemView.findViewById(R.id.tv_group);
            score = (TextView) itemView.findViewById(R.id.tv_score);
            praiseNum = (TextView) itemView.findViewById(R.id.tv_praise_num);
            content = (TextView) itemView.findViewById(R.id.tv_comment_content);
            time = (TextView) itemView.findViewById(R.id.tv_comment_time);
            praiseBt = (Button) itemView.findViewById(R.id.btn_praise);

        }
    }
}
