package com.dalranex.musiclessonnoter;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable record for one question asked in practice: where its marker sits on which page, and
 * its text ("Pg.<n>  <question>"). The list of them is persisted in Questions/QuestionsArrayList.
 */
public class QuestionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private float posX;
    private float posY;
    private int pageIndex;
    private String questionText;

    public void setPosX(float x) {
        posX = x;
    }
    public float getPosX() {
        return posX;
    }

    public void setPosY(float y) {
        posY = y;
    }
    public float getPosY() {
        return posY;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }
    public int getPageIndex() {
        return pageIndex;
    }

    public void setQuestionText(String text) {
        questionText = text;
    }
    public String getQuestionText() {
        return questionText;
    }

    // Equal in every field: a page finds the question it shows again in a list read afresh.
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof QuestionData)) {
            return false;
        }
        QuestionData that = (QuestionData) other;
        return posX == that.posX && posY == that.posY && pageIndex == that.pageIndex
                && Objects.equals(questionText, that.questionText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(posX, posY, pageIndex, questionText);
    }
}
