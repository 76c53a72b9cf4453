/*
 * One bucket of a question's answer spread, keyed by answer text or correct value.
 */
package com.we.biz.answers.dto;

import java.util.List;

import lombok.Data;

@Data
public class AnswerCorrectDto {
    private String answer;
    private Integer correct;
    private long studentNum;
    private List<AnswersDetailBizDto> userAnswerList;
}
