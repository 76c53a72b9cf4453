// Stand-in for the platform's work module, which can't be had here.
package net.tfedu.work.service;

import java.util.List;

import net.tfedu.business.matching.dto.QuestionRelateDto;
import net.tfedu.work.dto.QuestionCommonDetailDto;

public interface IQuestionBizService {

    List<QuestionCommonDetailDto> getQuestionCommonDetailDtos(List<QuestionRelateDto> questionRelateDtos);
}
