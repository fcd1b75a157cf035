/*
 * Lists quizzes in a RecyclerView, showing each quiz's name, the user's attempt count and a
 * take-quiz control that appears only while attempts remain. Data arrives through setQuizList, and
 * taps go to a QuizActionListener set with setActionListener, which receives the quiz id.
 * Detaching from the RecyclerView drops the context and empties the list.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.newmodels.QuizList;
import org.belrenex_foundation.learnwise.android.R;

public class QuizAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private QuizActionListener listener;
    private Context context;
    private List<QuizList.Quiz> quizList = new ArrayList<>();


    public QuizAdapter2(Context context) {
        this.context = context;
    }

    public void setActionListener(QuizActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuizViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindQuizViewHolder((QuizViewHolder) holder, position);
    }

    public QuizViewHolder createQuizViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_quiz_take_layout,
                        parent,
                        false);
        return new QuizViewHolder(itemView);
    }

    public void bindQuizViewHolder(QuizViewHolder holder, int position) {
        QuizList.Quiz quiz = quizList.get(position);
        holder.quizNameView.setText(quiz.getmQuizName());
        // The attempt number is appended straight after the your_attempts label, with no separator
        // added here.
        holder.scoreView.setText(context.getString(R.string.your_attempts) + String.valueOf(quiz.getmQuizAttempt()));
        holder.takeQuizView.setOnClickListener(quizClickListener(quiz));
        // Hidden and disabled once attempts reach or pass the maximum: 2 of 3 keeps the control
        // visible, while 3 of 3 or 4 of 3 removes it. The else branch restores both settings on
        // recycled holders.
        if (!(quiz.getmQuizAttempt() < quiz.getmMaxAttempt())) {
            holder.takeQuizView.setEnabled(false);
            holder.takeQuizView.setVisibility(View.GONE);
        }else{
            holder.takeQuizView.setEnabled(true);
            holder.takeQuizView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing empties the list object last given to setQuizList, which is the caller's own
        // list because setQuizList keeps the reference.
        context = null;
        quizList.clear();
    }

    class QuizViewHolder extends RecyclerView.ViewHolder {
        TextView quizNameView;
        TextView takeQuizView;
        TextView scoreView;

        public QuizViewHolder(View itemView) {
            super(itemView);
            quizNameView = itemView.findViewById(R.id.txt_quiz_name);
            takeQuizView = itemView.findViewById(R.id.tv_take_quiz);
            scoreView = itemView.findViewById(R.id.tv_total_score);
        }
    }

    private View.OnClickListener quizClickListener(final QuizList.Quiz quiz){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads listener at tap time, so a listener set after binding still receives the
                // quiz id.
                listener.onTakeQuiz(quiz.getmId());
            }
        };
    }

    @Override
    public int getItemCount() {
        return quizList.size();
    }

    public void setQuizList(List<QuizList.Quiz> quizList) {
        // Stores the reference rather than a copy and rebinds every row.
        this.quizList = quizList;
        notifyDataSetChanged();
    }


    public interface QuizActionListener {
        void onTakeQuiz(String quizId);
    }


}
