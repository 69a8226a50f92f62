/*
 * Tests the answer card. The multiple-choice QuestionView hands its chosen option ids to a
 * listener that reports them through CommonApiUtils.resportQuestion to the rule's server.
 * Separately, the single-choice QuestionChooseView keeps only the last option tapped. The server's
 * ServerListPart collects each received answer as a JSON object, which the test waits for and
 * compares field by field.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.api.CommonApiUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Await;
import standin.ServerListPart;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionViewTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void theChosenOptionsAreSubmittedAndTheResultShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final QuestionView card = new QuestionView(activity);
        activity.setContentView(card);
        card.setOnQuestionViewListener(new QuestionView.OnQuestionViewListener() {
            @Override
            public void onSubmit(long questionId, int questionType, List<Long> optionIds) {
                // Joins the ids with a comma placed only before the second and later ones, so ids
                // 1 and 3 give "1,3".
                StringBuilder answer = new StringBuilder();
                for (Long id : optionIds) {
                    answer.append(answer.length() == 0 ? "" : ",").append(id);
                }
                CommonApiUtils.resportQuestion("tok", "" + questionId, answer.toString(), "" + questionType);
            }
        });
        // Question 42 of the multiple type with four options.
        card.questionNotify(42, QuestionChooseView.TYPE_MULTIPLE, 4, 0);
        card.showChooseView();
        View submit = card.findViewById(R.id.question_submit_btn);
        ViewGroup options = (ViewGroup) ((ViewGroup) card.findViewById(R.id.chooseLayoutHorizontal)).getChildAt(0);
        assertEquals(4, options.getChildCount());

        // This submit comes before any option is chosen; the test expects only the later submit to
        // produce an answer.
        submit.performClick();
        // Tapping the first and third options is expected to give ids 1 and 3.
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        submit.performClick();

        List<JSONObject> answers = standIn.server.part(ServerListPart.class).answers;
        Await.until("the answer", () -> answers.size() == 1);
        assertEquals("{\"token\":\"tok\",\"questionid\":\"42\",\"answer\":\"1,3\",\"questiontype\":\"2\"}", answers.get(0).toJSONString());
        // Once the answer is submitted, the result view is expected to be shown.
        assertEquals(View.VISIBLE, card.findViewById(R.id.questionResultView).getVisibility());
    }

    @Test
    public void aSingleChoiceKeepsOneOption() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionChooseView choose = new QuestionChooseView(activity);
        choose.questionNotify(1, QuestionChooseView.TYPE_SINGLE, 3, 0);
        ViewGroup options = (ViewGroup) choose.getChildAt(0);
        // Tapping the second option after the first is expected to move the selection to it.
        options.getChildAt(0).performClick();
        options.getChildAt(1).performClick();
        assertTrue(options.getChildAt(1).isSelected() && !options.getChildAt(0).isSelected());
    }
}
