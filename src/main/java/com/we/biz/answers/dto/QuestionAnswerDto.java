/*
 * Per-question result of a release: place and type, submission and marking counts, correct and
 * score rates, the students' answers and, for statistics, answer buckets.
 */
package com.we.biz.answers.dto;

import java.util.List;

import lombok.Data;

@Data
public class QuestionAnswerDto {
    private long questionId;
    private List<AnswersDetailBizDto> userAnswerList;
    private int noMarkingCount;
    private String typeCode;
    private String baseType;
    private int correctRate;
    private double gainScoreRate;
    private int orderNumber;
    private int orderQuestionNo;
    private long parentQuestionId;
    private int submitCount;
    private int markingCount;
    private List<AnswerCorrectDto> answerCorrectDtos;
}
