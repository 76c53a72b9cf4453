// Stand-in for the platform's release, matching, work and enclosure modules, which can't be had
// here: keeps their rows in memory and answers each call by looking them up. The file server's
// suffix conversion is not rebuilt: convertSuffix gives the path as stored.
package com.we.platform;

import com.we.base.enclosure.dto.EnclosureDto;
import com.we.base.enclosure.dto.EnclosureMarkingDto;
import com.we.base.enclosure.param.EnclosureParam;
import com.we.base.enclosure.service.IEnclosureMarkingBaseService;
import com.we.base.release.dto.ReleaseTaskDto;
import com.we.biz.release.service.IReleaseBizService;
import com.we.core.db.util.BeanTransferUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Setter;
import net.tfedu.business.matching.dto.AnswerCorrectMoreJsonDto;
import net.tfedu.business.matching.dto.AnswerDto;
import net.tfedu.business.matching.dto.QuestionRelateDto;
import net.tfedu.business.matching.param.base.AnswerParam;
import net.tfedu.business.matching.service.IAnswerBaseService;
import net.tfedu.business.matching.service.IAnswerCorrectMoreBaseService;
import net.tfedu.business.matching.service.IQuestionRelateBaseService;
import net.tfedu.work.dto.QuestionCommonDetailDto;
import net.tfedu.work.service.IEnclosureBizService;
import net.tfedu.work.service.IQuestionBizService;
import org.springframework.stereotype.Service;

@Service
@Setter
public class InMemoryPlatformService implements IReleaseBizService, IQuestionRelateBaseService, IAnswerBaseService,
        IAnswerCorrectMoreBaseService, IEnclosureBizService, IEnclosureMarkingBaseService, IQuestionBizService {
    /** tasks by release id */
    private Map<Long, List<ReleaseTaskDto>> tasks = new HashMap<>();
    /** question relations by work id */
    private Map<Long, List<QuestionRelateDto>> questionRelates = new HashMap<>();
    /** answers by release id */
    private Map<Long, List<AnswerDto>> answers = new HashMap<>();
    /** per-blank corrections by answer id */
    private Map<Long, AnswerCorrectMoreJsonDto> corrections = new HashMap<>();
    /** attachments by answer id */
    private Map<Long, List<EnclosureDto>> enclosures = new HashMap<>();
    private List<EnclosureMarkingDto> markings = new ArrayList<>();
    private List<QuestionCommonDetailDto> questions = new ArrayList<>();

    public List<ReleaseTaskDto> getReleaseTaskList(long releaseId) {
        return tasks.getOrDefault(releaseId, List.of());
    }

    public List<QuestionRelateDto> getCacheAllQuestionRelateDtosByWorkId(long workId) {
        return questionRelates.getOrDefault(workId, List.of());
    }

    public List<AnswerDto> getAnswerByParam(AnswerParam param) {
        return answers.getOrDefault(param.getReleaseId(), List.of());
    }

    public AnswerCorrectMoreJsonDto getByAnswerId(long answerId) {
        return corrections.get(answerId);
    }

    public List<EnclosureDto> queryEnclosureList(EnclosureParam param) {
        return enclosures.getOrDefault(param.getFromId(), List.of());
    }

    public String convertSuffix(String fileType, String path) {
        return path;
    }

    public List<EnclosureMarkingDto> listByFromIds(List<Long> fromIds) {
        List<EnclosureMarkingDto> found = markings.stream().filter(m -> fromIds.contains(m.getFromId())).collect(Collectors.toList());
        return BeanTransferUtil.toList(found, EnclosureMarkingDto.class);
    }

    public List<QuestionCommonDetailDto> getQuestionCommonDetailDtos(List<QuestionRelateDto> questionRelateDtos) {
        return questionRelateDtos.stream()
                .flatMap(r -> questions.stream().filter(q -> q.getId() == r.getQuestionId()))
                .collect(Collectors.toList());
    }
}
