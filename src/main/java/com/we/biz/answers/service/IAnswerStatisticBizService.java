/*
 * Contract of the statistics job, which turns a release and work into per-question answer buckets.
 */
package com.we.biz.answers.service;

import com.we.biz.answers.dto.UserQuestionAnswerCallDto;

import net.tfedu.business.matching.param.base.AnswerParam;

public interface IAnswerStatisticBizService {

    UserQuestionAnswerCallDto getWorkStatistic(AnswerParam param);
}
