// Stand-in for the platform's matching module, which can't be had here.
package net.tfedu.business.matching.service;

import net.tfedu.business.matching.dto.AnswerCorrectMoreJsonDto;

public interface IAnswerCorrectMoreBaseService {

    AnswerCorrectMoreJsonDto getByAnswerId(long answerId);
}
