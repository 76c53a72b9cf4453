/*
 * Builds per-question answer statistics for one release of a work. Answers are fetched for the
 * whole release and kept only when their author's release task has reached at least the LEARNED
 * state; the survivors get order numbers and student details, question content is loaded, and
 * answersBizService assembles one entry per question. Each entry then receives a distribution
 * chosen by base type: choice questions are grouped by answer text, true/false and objective
 * fill-blank by the correct flag, and subjective or compound questions by score band plus a
 * full-score count.
 */
package com.we.biz.answers.service;

import com.we.base.common.enums.question.QuestionBaseTypeEnum;
import com.we.base.release.dto.ReleaseTaskDto;
import com.we.base.user.dto.UserDetailDto;
import com.we.base.utils.rate.RateUtil;
import com.we.biz.answers.dto.AnswerCorrectDto;
import com.we.biz.answers.dto.AnswersDetailBizDto;
import com.we.biz.answers.dto.QuestionAnswerDto;
import com.we.biz.answers.dto.UserQuestionAnswerCallDto;
import com.we.core.common.util.CollectionUtil;
import com.we.core.common.util.Util;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.tfedu.business.matching.dto.AnswerDto;
import net.tfedu.business.matching.dto.QuestionRelateDto;
import net.tfedu.business.matching.enums.MatchingExercisesStateEnum;
import net.tfedu.business.matching.param.base.AnswerParam;
import net.tfedu.work.dto.QuestionCommonDetailDto;
import net.tfedu.work.service.IQuestionBizService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AnswerStatisticBizService extends AbstractAnswersBizService implements IAnswerStatisticBizService {
    @Autowired
    private IAnswersBizService answersBizService;
    @Autowired
    private IQuestionBizService questionBizService;


    /**
     * 统计条件获取响应数据
     *
     * @param param
     * @return
     */
    public UserQuestionAnswerCallDto getWorkStatistic(AnswerParam param) {
        UserQuestionAnswerCallDto userQuestionAnswerCallDto = new UserQuestionAnswerCallDto();

        Map<Long, ReleaseTaskDto> taskMap = getReleaseTaskMap(param.getReleaseId());

        //查询出所有学生答案AnswersDetailBizDto
        AnswerParam answerParam = new AnswerParam();
        // Only the release id is copied, so answers come back for the whole release; workId and
        // sort from the incoming param are used later, not in this query.
        answerParam.setReleaseId(param.getReleaseId());
        List<AnswersDetailBizDto> releaseAnswerDtos = answersBizService.getAnswerDtos(answerParam);
        // 任务状态>=3的学生答案
        List<AnswersDetailBizDto> answerDtos = releaseAnswerDtos.parallelStream().
                filter(p -> !Util.isEmpty(taskMap.get(p.getCreaterId())) && taskMap.get(p.getCreaterId()).getState() >= MatchingExercisesStateEnum.LEARNED.intKey()).collect(Collectors.toList());
        // 题目关联(去除母题)
        List<QuestionRelateDto> questionRelateList = getQuestionRelateDtosExceptParentByWorkId(param.getWorkId());

        // 获得班级id,查询学生信息
        // With no answer from a task at LEARNED state or above, the result stays empty.
        if (Util.isEmpty(answerDtos)) return userQuestionAnswerCallDto;
        AnswersDetailBizDto answersDetailBizDto = answerDtos.get(0);
        // The class id is taken from the first remaining answer.
        Map<Long, UserDetailDto> userDetailDtosMap = getUserDetailDtosMap(answersDetailBizDto.getClassId());

        // 赋值:题号,学生信息
        getAnswerBuildDtos(answerDtos, questionRelateList, userDetailDtosMap);

        // 获取每道题的题目内容
        List<QuestionCommonDetailDto> questionCommonDetailDtos = questionBizService.getQuestionCommonDetailDtos(questionRelateList);
        // Keyed by question id; two details sharing an id would make toMap throw.
        Map<Long, QuestionCommonDetailDto> questionCommonDetailDtoMap = questionCommonDetailDtos.parallelStream().collect(Collectors.toMap(p -> p.getId(), p -> p));

        userQuestionAnswerCallDto.setQuestionCommonDetailDtos(questionCommonDetailDtos);

        // The caller's sort value is used only here, passed through to answersBizService.
        List<QuestionAnswerDto> questionAnswerDtos = answersBizService.questionAnswerDtoList(taskMap, answerDtos, questionRelateList, questionCommonDetailDtoMap, param.getSort());

        // Grouping by question id gives each question its own answer list; a question nobody
        // answered has no key, so the get below yields null for it.
        Map<Long, List<AnswersDetailBizDto>> collectQuestionList =
                answerDtos.parallelStream().filter(p -> !Util.isEmpty(taskMap.get(p.getCreaterId())) && taskMap.get(p.getCreaterId()).getState() >= MatchingExercisesStateEnum.LEARNED.intKey()).collect(Collectors.groupingBy(AnswerDto::getQuestionId, Collectors.toList()));
        // singleDto设置选项统计信息
        questionAnswerDtos.parallelStream().forEach(q -> {
            // The relation supplies the score and base type for this question; get() throws
            // NoSuchElementException when the question has no relation in the list.
            QuestionRelateDto questionRelateDto = questionRelateList.parallelStream().filter(r -> r.getQuestionId() == q.getQuestionId()).findFirst().get();
            double score = questionRelateDto.getScore(); // 分数
            List<AnswersDetailBizDto> questionIdSingle = collectQuestionList.get(q.getQuestionId());// 组装:答案列表
            q.setAnswerCorrectDtos(list(questionIdSingle, score, questionRelateDto.getBaseType())); // 选项统计信息
        });
        userQuestionAnswerCallDto.setQuestionAnswerDtos(questionAnswerDtos);

        return userQuestionAnswerCallDto;
    }


    /**
     * 根据不同题型统计选项分布
     *
     * @param questionIdSingle
     * @param score
     * @param baseType
     * @return
     */
    public List<AnswerCorrectDto> list(List<AnswersDetailBizDto> questionIdSingle, double score, String baseType) {

        // score matters only for the subjective and compound branch; unlisted types produce null,
        // and a null baseType throws NullPointerException at the first equals.
        if (baseType.equals(QuestionBaseTypeEnum.RADIO.key())) {
            return getOption(questionIdSingle, baseType);
        }
        if (baseType.equals(QuestionBaseTypeEnum.MULTIPLE.key())) {
            return getOption(questionIdSingle, baseType);
        }
        if (baseType.equals(QuestionBaseTypeEnum.DETERMINE.key())) {
            return getCorrectList(questionIdSingle, baseType);
        }
        if (baseType.equals(QuestionBaseTypeEnum.FILLBLANK_OBJECTIVE.key())) {
            return getCorrectList(questionIdSingle, baseType);
        }
        if (baseType.equals(QuestionBaseTypeEnum.SUBJECTIVE.key()) || baseType.equals(QuestionBaseTypeEnum.COMPOUND.key())) {
            return getScoreList(questionIdSingle, score);
        }

        return null;
    }


    /**
     * 计算主观题答案分布(百分比间隔0-60% 60-80% 80-100% 100%)
     *
     * @param questionIdSingle
     * @param score
     * @return
     */
    public List<AnswerCorrectDto> getScoreList(List<AnswersDetailBizDto> questionIdSingle, double score) {
        // The result always has four entries: the three bands built from bandEdges in order, then
        // the full-score entry appended after the loop.
        List<AnswerCorrectDto> answerCorrectDtos = CollectionUtil.list();

        for (int i = 0; i < 3; i++) {
            AnswerCorrectDto answerCorrectDto = new AnswerCorrectDto();
            double begin = bandEdges[i];
            double end = bandEdges[i + 1];

            String an;
            // Only the first band ends at 60, so it alone gets the "below" label built from its
            // upper edge; the other two show a begin-end range.
            if (end == 60) {
                an = RateUtil.getIntHundredRate(end) + "%以下";
            } else {
                an = RateUtil.getIntHundredRate(begin) + "%-" + RateUtil.getIntHundredRate(end) + "%";
            }
            answerCorrectDto.setAnswer(an);

            // Only subjective or compound answers are counted. Each is placed by testing
            // RateUtil.getHundredRate(gainScore / score) against the half-open band [begin, end),
            // so a rate of exactly 60 lands in the second band rather than the first, and a rate
            // equal to the last edge falls in none of the three.
            List<AnswersDetailBizDto> collect = questionIdSingle.parallelStream().filter(p -> p.getBaseType().equals(QuestionBaseTypeEnum.COMPOUND.key())
                    || p.getBaseType().equals(QuestionBaseTypeEnum.SUBJECTIVE.key())).filter(p -> gainScoreRate(RateUtil.getHundredRate(p.getGainScore() / score), begin, end)).collect(Collectors.toList());
            answerCorrectDto.setStudentNum(collect.size());
            answerCorrectDto.setUserAnswerList(collect);

            answerCorrectDtos.add(answerCorrectDto);
        }

        // Full score needs exact double equality between gained and available score, and this
        // count is computed independently of the three bands.
        List<AnswersDetailBizDto> collect = questionIdSingle.parallelStream().filter(p -> p.getBaseType().equals(QuestionBaseTypeEnum.COMPOUND.key()) || p.getBaseType().equals(QuestionBaseTypeEnum.SUBJECTIVE.key())).filter(p -> p.getGainScore() == score).collect(Collectors.toList());
        AnswerCorrectDto answerCorrectDto = new AnswerCorrectDto();
        answerCorrectDto.setAnswer("满分");
        answerCorrectDto.setStudentNum(collect.size());
        answerCorrectDto.setUserAnswerList(collect);
        answerCorrectDtos.add(answerCorrectDto);

        return answerCorrectDtos;
    }

    /**
     * Band edges in percent; getScoreList reads pairs bandEdges[i], bandEdges[i + 1] for i from 0
     * to 2, so this array needs one more entry than there are bands.
     */
    private static double[] bandEdges = new double[]{0, 60, 80, 100};


    /**
     * 判断得分率是否在区间[begin, end)内
     *
     * @param gainScoreRate
     * @param begin
     * @param end
     * @return
     */
    private boolean gainScoreRate(double gainScoreRate, double begin, double end) {
        if (gainScoreRate >= begin && gainScoreRate < end) return true;
        return false;
    }

    /**
     * 计算对错题答案分布
     *
     * @param questionIdSingle
     * @param baseType
     * @return
     */
    public List<AnswerCorrectDto> getCorrectList(List<AnswersDetailBizDto> questionIdSingle, String baseType) {
        // Only answers of the requested base type are grouped, keyed by their correct flag; a null
        // flag would make groupingBy throw NullPointerException.
        Map<Integer, List<AnswersDetailBizDto>> answersByCorrect = questionIdSingle.parallelStream().filter(p -> p.getBaseType().equals(baseType)).collect(Collectors.groupingBy(AnswerDto::getCorrect, Collectors.toList()));

        List<AnswerCorrectDto> answerCorrectDtos = CollectionUtil.list();
        // null, not an empty list, comes back only when no answer of this type exists, and list()
        // passes it straight on to the question entry.
        if (Util.isEmpty(answersByCorrect) && answersByCorrect.size() == 0) return null;

        answersByCorrect.entrySet().stream().forEach(c -> {
            List<AnswersDetailBizDto> value = c.getValue();
            AnswerCorrectDto answerCorrectDto = new AnswerCorrectDto();
            answerCorrectDto.setCorrect(c.getKey());
            answerCorrectDto.setStudentNum(value.size());
            answerCorrectDto.setUserAnswerList(value);
            answerCorrectDtos.add(answerCorrectDto);
        });
        // Entries are ordered by ascending correct value: flags 1, 0, 1 give 0 with one student,
        // then 1 with two students.
        return answerCorrectDtos.parallelStream().sorted(Comparator.comparing(AnswerCorrectDto::getCorrect)).collect(Collectors.toList());
    }


    /**
     * 计算选项答案的学生数量
     *
     * @param questionIdSingle
     * @param baseType
     * @return
     */
    public List<AnswerCorrectDto> getOption(List<AnswersDetailBizDto> questionIdSingle, String baseType) {
        // Each distinct answer string forms its own group, so for a multiple-choice question "A"
        // and "AB" count separately; a null answer makes groupingBy throw.
        Map<String, List<AnswersDetailBizDto>> answersByOption = questionIdSingle.parallelStream()
                .filter(p -> p.getBaseType().equals(baseType))
                .collect(Collectors.groupingBy(AnswerDto::getAnswer, Collectors.toList()));

        List<AnswerCorrectDto> answerCorrectDtos = CollectionUtil.list();
        if (Util.isEmpty(answersByOption) && answersByOption.size() == 0) return null;

        answersByOption.entrySet().stream().forEach(c -> {
            List<AnswersDetailBizDto> value = c.getValue();
            AnswerCorrectDto answerCorrectDto = new AnswerCorrectDto();
            // An empty answer string is shown as the unanswered label.
            answerCorrectDto.setAnswer(c.getKey().equals("") ? "未作答" : c.getKey());
            answerCorrectDto.setStudentNum(value.size());
            answerCorrectDto.setUserAnswerList(value);
            answerCorrectDtos.add(answerCorrectDto);
        });
        // Sorted by label in String order: answers "A", "AB", "", "A" yield A (2), AB (1), then
        // the unanswered label (1), because that CJK text sorts after Latin letters.
        return answerCorrectDtos.parallelStream().sorted(Comparator.comparing(AnswerCorrectDto::getAnswer)).collect(Collectors.toList());
    }


}
