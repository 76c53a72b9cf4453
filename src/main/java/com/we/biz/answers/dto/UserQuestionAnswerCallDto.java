/*
 * Result of both the report and statistics jobs: question details, per-question results and
 * per-student task rows.
 */
package com.we.biz.answers.dto;

import java.util.List;

import lombok.Data;
import net.tfedu.work.dto.QuestionCommonDetailDto;

@Data
public class UserQuestionAnswerCallDto {
    private List<QuestionCommonDetailDto> questionCommonDetailDtos;
    private List<QuestionAnswerDto> questionAnswerDtos;
    private List<UserTaskAnswerDto> userTaskAnswerDtos;
}
