/*
 * One student's row for a release task: identity, timing, state and answer mode, marked and
 * unmarked subjective counts, total gain score and answers.
 */
package com.we.biz.answers.dto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class UserTaskAnswerDto {
    private String studentName;
    private String studentAvatar;
    private Date updateTime;
    private Integer useTime;
    private Long userId;
    private int state;
    private long taskId;
    private String answerMode;
    private long subjectiveMarkingNum;
    private long subjectiveNoMarkingNum;
    private Double gainScore;
    private List<AnswersDetailBizDto> userAnswerList;
}
