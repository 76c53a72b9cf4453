/*
 * Contract of the answer report. It covers enriched per-answer details, the grouping of answers
 * into per-question results, and the whole release report built from them.
 */
package com.we.biz.answers.service;

import com.we.base.release.dto.ReleaseTaskDto;
import com.we.biz.answers.dto.AnswersDetailBizDto;
import com.we.biz.answers.dto.QuestionAnswerDto;
import com.we.biz.answers.dto.UserQuestionAnswerCallDto;

import java.util.List;
import java.util.Map;

import net.tfedu.business.matching.dto.QuestionRelateDto;
import net.tfedu.business.matching.param.base.AnswerParam;
import net.tfedu.work.dto.QuestionCommonDetailDto;

public interface IAnswersBizService {

    UserQuestionAnswerCallDto getUserQuestionAnswerCall(AnswerParam param);

    List<AnswersDetailBizDto> getAnswerDtos(AnswerParam answerParam);

    /**
     * The grouping step takes tasks keyed by id, answers, question relations and question details
     * keyed by id as arguments. sort selects the question order, and in the tests 0, 1 and 2 each
     * give a different order over the same questions.
     */
    List<QuestionAnswerDto> questionAnswerDtoList(Map<Long, ReleaseTaskDto> taskMap,
                                                  List<AnswersDetailBizDto> answerDtos,
                                                  List<QuestionRelateDto> questionRelateList,
                                                  Map<Long, QuestionCommonDetailDto> questionCommonDetailDtoMap, int sort);
}
