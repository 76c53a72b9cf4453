/*
 * Extends a stored answer with the student's name and avatar, attachments carrying their markings,
 * and per-blank correction rows.
 */
package com.we.biz.answers.dto;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import net.tfedu.business.matching.dto.AnswerDto;

@Getter
@Setter
public class AnswersDetailBizDto extends AnswerDto {
    private String studentName;
    private String studentAvatar;
    private List<EnclosuresMarkingBizDto> answerEnclosures;
    private List<Map<String, Object>> correctJsonObjectList;
}
