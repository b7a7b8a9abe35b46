/*
 * Mutable holder for one trivia question with its answer options and the users who left, plus a
 * single-line toString for logging.
 */
package com.cmcm.game.trivia.data;

import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;

import java.util.ArrayList;
import java.util.List;

public class TriviaGameQuestionBean {
    public List<TriviaGameAnswerBean> answers = new ArrayList();
    public String data;
    public String dataTwo;
    public String groupId;
    public boolean isPublish = false;
    /**
     * canResurge starts as true, so a question allows it unless something clears the flag.
     */
    public boolean canResurge = true;
    public List<TriviaGameQuestionPublishContent.LeaveUser> leaveUsers = new ArrayList();
    public int questionIndex = 0;
    public String questionImg;
    public String questionTitle;
    /**
     * realNum starts at -1 rather than 0, so an unset value can be told apart from zero.
     */
    public int realNum = -1;
    public int totalNum = 0;

    /**
     * Prints the scalar fields only, leaving out answers and leaveUsers; canResurge is printed
     * under the label isCanResurge.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TriviaGameQuestionBean:");
        sb.append("questionTitle=").append(this.questionTitle);
        sb.append("  questionImg=").append(this.questionImg);
        sb.append("  questionTotalNum=").append(this.totalNum);
        sb.append("  questionIndex=").append(this.questionIndex);
        sb.append("  isCanResurge=").append(this.canResurge);
        sb.append("  isCanResurge=").append(this.canResurge);
        sb.append("  isPublish=").append(this.isPublish);
        sb.append("  realNum=").append(this.realNum);
        sb.append("  data=").append(this.data);
        sb.append("  data2=").append(this.dataTwo);
        sb.append("  groupId=").append(this.groupId);
        return sb.toString();
    }
}
