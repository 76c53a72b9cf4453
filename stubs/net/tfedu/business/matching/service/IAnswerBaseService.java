// Stand-in for the platform's matching module, which can't be had here.
package net.tfedu.business.matching.service;

import java.util.List;

import net.tfedu.business.matching.dto.AnswerDto;
import net.tfedu.business.matching.param.base.AnswerParam;

public interface IAnswerBaseService {

    List<AnswerDto> getAnswerByParam(AnswerParam param);
}
