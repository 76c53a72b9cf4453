/*
 * Builds the marking overview for one release: per-question correctness, marking and score
 * statistics, plus per-student answer lists and totals. getUserQuestionAnswerCall is the entry
 * point. It loads the release's tasks and answers, the work's question relations, user details and
 * question details. It then passes them to questionAnswerDtoList and userTaskAnswerDtoList. Each
 * answer is first enriched with its attachments, their markings and any fill-in-the-blank
 * correction list. Both summaries read the same task map, and only tasks whose state is at least
 * LEARNED count as submitted.
 */
package com.we.biz.answers.service;

import com.tfedu.fileserver.service.FilePathService;
import com.tfedu.fileserver.util.OffLineUtil;
import com.we.base.common.enums.question.QuestionBaseTypeEnum;
import com.we.base.enclosure.dto.EnclosureDto;
import com.we.base.enclosure.dto.EnclosureMarkingDto;
import com.we.base.enclosure.param.EnclosureParam;
import com.we.base.enclosure.service.IEnclosureMarkingBaseService;
import com.we.base.release.dto.ReleaseTaskDto;
import com.we.base.user.dto.UserDetailDto;
import com.we.base.utils.rate.RateUtil;
import com.we.biz.answers.dto.AnswersDetailBizDto;
import com.we.biz.answers.dto.EnclosuresMarkingBizDto;
import com.we.biz.answers.dto.QuestionAnswerDto;
import com.we.biz.answers.dto.UserQuestionAnswerCallDto;
import com.we.biz.answers.dto.UserTaskAnswerDto;
import com.we.core.common.util.CollectionUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;
import com.we.core.db.util.BeanTransferUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.tfedu.business.matching.dto.AnswerCorrectMoreJsonDto;
import net.tfedu.business.matching.dto.AnswerDto;
import net.tfedu.business.matching.dto.QuestionRelateDto;
import net.tfedu.business.matching.enums.AnswerCorrectEnum;
import net.tfedu.business.matching.enums.MatchingExercisesStateEnum;
import net.tfedu.business.matching.param.base.AnswerParam;
import net.tfedu.business.matching.service.IAnswerBaseService;
import net.tfedu.business.matching.service.IAnswerCorrectMoreBaseService;
import net.tfedu.work.dto.QuestionCommonDetailDto;
import net.tfedu.work.service.IEnclosureBizService;
import net.tfedu.work.service.IQuestionBizService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose injected base and biz services supply answers, attachments, markings,
 * corrections, question details and file URLs; release tasks, question relations and users come
 * from inherited helpers.
 */
@Service
public class AnswersBizService extends AbstractAnswersBizService implements IAnswersBizService {


    @Autowired
    private IAnswerBaseService answerBaseService;

    /**
     * Supplies the per-blank correction list that setAnswerCorrectMore copies onto
     * fill-in-the-blank answers.
     */
    @Autowired
    private IAnswerCorrectMoreBaseService answerCorrectMoreBaseService;

    @Autowired
    private IEnclosureBizService enclosureBizService;

    @Autowired
    private IEnclosureMarkingBaseService enclosureMarkingBaseService;

    @Autowired
    private IQuestionBizService questionBizService;

    /**
     * Turns each marking's suffix-converted path into the URL stored back on the marking.
     */
    @Autowired
    private FilePathService filePathService;


    /**
     * Assembles question details, per-question statistics sorted by param.getSort(), and
     * per-student summaries for the release in param and the work in param.
     */
    public UserQuestionAnswerCallDto getUserQuestionAnswerCall(AnswerParam param) {

        UserQuestionAnswerCallDto userQuestionAnswerCallDto = new UserQuestionAnswerCallDto();

        Map<Long, ReleaseTaskDto> taskMap = this.getReleaseTaskMap(param.getReleaseId());
        // A fresh param carrying only the release id, so answers are fetched for the whole release
        // whatever else the caller's param holds.
        AnswerParam answerParam = new AnswerParam();
        answerParam.setReleaseId(param.getReleaseId());
        List<AnswersDetailBizDto> answerDtos = getAnswerDtos(answerParam);
        List<QuestionRelateDto> questionRelateList = getQuestionRelateDtosExceptParentByWorkId(param.getWorkId());
        // A release with no answers gets the empty result. The class of the first answer is used
        // for all students.
        if (Util.isEmpty(answerDtos)) return userQuestionAnswerCallDto;
        AnswersDetailBizDto answersDetailBizDto = answerDtos.get(0);
        Map<Long, UserDetailDto> userDetailDtosMap = getUserDetailDtosMap(answersDetailBizDto.getClassId());
        // Runs after users are loaded and before question details are fetched; nothing it returns
        // is kept.
        getAnswerBuildDtos(answerDtos, questionRelateList, userDetailDtosMap);
        List<QuestionCommonDetailDto> questionCommonDetailDtos = questionBizService.getQuestionCommonDetailDtos(questionRelateList);
        // Collectors.toMap throws IllegalStateException if two question details share an id.
        Map<Long, QuestionCommonDetailDto> questionCommonDetailDtoMap = questionCommonDetailDtos.parallelStream().collect(Collectors.toMap(p -> p.getId(), p -> p));
        userQuestionAnswerCallDto.setQuestionCommonDetailDtos(questionCommonDetailDtos);
        List<QuestionAnswerDto> questionAnswerDtos = questionAnswerDtoList(taskMap, answerDtos, questionRelateList, questionCommonDetailDtoMap, param.getSort());
        userQuestionAnswerCallDto.setQuestionAnswerDtos(questionAnswerDtos);
        List<UserTaskAnswerDto> userTaskAnswerDtos = userTaskAnswerDtoList(taskMap, answerDtos, userDetailDtosMap);
        userQuestionAnswerCallDto.setUserTaskAnswerDtos(userTaskAnswerDtos);
        return userQuestionAnswerCallDto;
    }


    /**
     * One entry per task at state LEARNED or higher, built from the task row, the user details
     * keyed by the task map's key, and that user's answers grouped by creator id.
     */
    public List<UserTaskAnswerDto> userTaskAnswerDtoList(Map<Long, ReleaseTaskDto> taskMap, List<AnswersDetailBizDto> answerDtos, Map<Long, UserDetailDto> userDetailDtosMap) {
        List<UserTaskAnswerDto> userTaskAnswerDtos = CollectionUtil.list();
        Map<Long, List<AnswersDetailBizDto>> collectUserList = answerDtos.parallelStream().collect(Collectors.groupingBy(AnswerDto::getCreaterId, Collectors.toList()));

        taskMap.entrySet().stream().filter(p -> p.getValue().getState() >= MatchingExercisesStateEnum.LEARNED.intKey()).forEach(e -> {
            ReleaseTaskDto releaseTaskDto = e.getValue();
            UserTaskAnswerDto userTaskAnswerDto = new UserTaskAnswerDto();
            UserDetailDto userDetailDto = userDetailDtosMap.get(e.getKey());
            //设置用户详情
            if (!Util.isEmpty(userDetailDto)) {
                userTaskAnswerDto.setStudentName(userDetailDto.getFullName());
                userTaskAnswerDto.setStudentAvatar(userDetailDto.getAvatar());
            }
            userTaskAnswerDto.setUpdateTime(releaseTaskDto.getUpdateTime());
            userTaskAnswerDto.setUseTime(releaseTaskDto.getUseTime());
            userTaskAnswerDto.setUserId(releaseTaskDto.getUserId());
            userTaskAnswerDto.setState(releaseTaskDto.getState());
            userTaskAnswerDto.setTaskId(releaseTaskDto.getId());
            //设置做题方式
            userTaskAnswerDto.setAnswerMode(releaseTaskDto.getExtend4());
            //设置答题
            if (!Util.isEmpty(collectUserList)) {
                List<AnswersDetailBizDto> answerList = collectUserList.get(releaseTaskDto.getUserId());
                if (!Util.isEmpty(answerList)) {
                    // Subjective answers with correct above DEFAULT count as marked, those equal
                    // to DEFAULT as not yet marked.
                    userTaskAnswerDto.setSubjectiveMarkingNum(getSubjectiveMarkingCount(answerList, ">", AnswerCorrectEnum.DEFAULT.intKey()));
                    userTaskAnswerDto.setSubjectiveNoMarkingNum(getSubjectiveMarkingCount(answerList, "=", AnswerCorrectEnum.DEFAULT.intKey()));
                    userTaskAnswerDto.setGainScore(answerList.parallelStream().collect(Collectors.summingDouble(AnswerDto::getGainScore)));
                    // Sorts the grouped list in place, so the list handed to the DTO is ordered by
                    // orderNumber.
                    answerList.sort(Comparator.comparingInt(AnswerDto::getOrderNumber));
                }
                userTaskAnswerDto.setUserAnswerList(answerList);
            }
            userTaskAnswerDtos.add(userTaskAnswerDto);
        });
        // Students come back ordered by user id, independent of the task map's iteration order.
        userTaskAnswerDtos.sort(Comparator.comparing(UserTaskAnswerDto::getUserId));
        return userTaskAnswerDtos;
    }

    /**
     * 符合批改条件的主观题数量
     *
     * @param answerList  学生答案列表
     * @param symbol      等于/大于/大于等于
     * @param correctType 批改类型
     * @return long
     */
    private long getSubjectiveMarkingCount(List<AnswersDetailBizDto> answerList, String symbol, int correctType) {
        return answerList.parallelStream()
                .filter(p -> symbol(p.getCorrect(), symbol, correctType))
                .filter(p -> p.getBaseType() != null)
                .filter(p -> p.getBaseType().equals(QuestionBaseTypeEnum.SUBJECTIVE.key())).count();
    }

    /**
     * Compares correct with correctType using "=", ">" or ">="; any other symbol string yields
     * false.
     */
    private boolean symbol(int correct, String symbol, int correctType) {
        if (symbol.equals("=")) {
            if (correct == correctType) {
                return true;
            }
        }
        if (symbol.equals(">")) {
            if (correct > correctType) {
                return true;
            }
        }
        if (symbol.equals(">=")) {
            if (correct >= correctType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one entry per question relation, in relation order unless sort reorders them.
     * submitCount is the number of tasks at state LEARNED or higher and is the same for every
     * question. For example, 10 submitted tasks, 4 unmarked answers and 3 right answers on a
     * subjective question give a correct rate of 3 of 6, which is 50.
     */
    @Override
    public List<QuestionAnswerDto> questionAnswerDtoList(Map<Long, ReleaseTaskDto> taskMap,
                                                         List<AnswersDetailBizDto> answerDtos,
                                                         List<QuestionRelateDto> questionRelateList,
                                                         Map<Long, QuestionCommonDetailDto> questionCommonDetailDtoMap, int sort) {
        List<QuestionAnswerDto> questionAnswerDtos = new ArrayList<>();
        int submitCount = (int) taskMap.entrySet().parallelStream().filter(p -> p.getValue().getState() >= MatchingExercisesStateEnum.LEARNED.intKey()).count();
        // Answers are grouped by question id; the lists are shared with the DTOs, not copied.
        Map<Long, List<AnswersDetailBizDto>> collectQuestionList = answerDtos.parallelStream().collect(Collectors.groupingBy(AnswerDto::getQuestionId, Collectors.toList()));
        //按问题生产对象
        for (QuestionRelateDto questionRelateDto : questionRelateList) {
            QuestionAnswerDto questionAnswerDto = new QuestionAnswerDto();
            //设置问题id
            questionAnswerDto.setQuestionId(questionRelateDto.getQuestionId());
            //设置答案
            List<AnswersDetailBizDto> answerList = collectQuestionList.get(questionRelateDto.getQuestionId());
            // Every related question must have at least one answer in the release, otherwise the
            // whole call fails with a business exception.
            if (Util.isEmpty(answerList)) {
                throw ExceptionUtil.bEx(questionRelateDto.getQuestionId() + "没有此题");
            }
            questionAnswerDto.setUserAnswerList(answerList);
            //获取未批改列表
            List<AnswersDetailBizDto> noMarkingList = getFilterList(answerList, taskMap, AnswerCorrectEnum.DEFAULT.intKey());
            questionAnswerDto.setNoMarkingCount(noMarkingList.size());
            //获取正确列表
            List<AnswersDetailBizDto> rightList = getFilterList(answerList, taskMap, AnswerCorrectEnum.RIFGHT.intKey());
            //设置正确率
            QuestionCommonDetailDto questionCommonDetailDto = null;
            if (!Util.isEmpty(questionCommonDetailDtoMap)) {
                questionCommonDetailDto = questionCommonDetailDtoMap.get(questionRelateDto.getQuestionId());
                checkEmpty(questionRelateDto, questionCommonDetailDto);
                //设置问题类型
                questionAnswerDto.setTypeCode(questionCommonDetailDto.getTypeCode());
                questionAnswerDto.setBaseType(questionCommonDetailDto.getBaseType());
            }
            int correctRate = 0;
            // Subjective questions exclude unmarked answers from the denominator; other base types
            // divide by all submitted tasks.
            if(QuestionBaseTypeEnum.SUBJECTIVE.key().equals(questionCommonDetailDto.getBaseType())){
                correctRate = getCorrectRate(rightList.size(), submitCount - noMarkingList.size());
            }else{
                correctRate = getCorrectRate(rightList.size(), submitCount);
            }
            questionAnswerDto.setCorrectRate(correctRate);
            //设置得分率
            double sum = answerList.parallelStream().collect(Collectors.summarizingDouble(AnswerDto::getGainScore)).getSum();
            // Score ratio is total gain divided by full marks across all submitted students; for
            // score 5, 4 submitted and a sum of 15 it passes 0.75 to RateUtil.
            questionAnswerDto.setGainScoreRate(RateUtil.getHundredRate(sum / (questionRelateDto.getScore() * submitCount)));
            //设置其他信息
            questionAnswerDto.setOrderNumber(questionRelateDto.getOrderNumber());
            questionAnswerDto.setOrderQuestionNo(questionRelateDto.getOrderQuestionNo());
            questionAnswerDto.setParentQuestionId(questionRelateDto.getParentQuestionId());
            questionAnswerDto.setNoMarkingCount(noMarkingList.size());
            questionAnswerDto.setSubmitCount(submitCount);
            questionAnswerDto.setMarkingCount(submitCount - noMarkingList.size());
            questionAnswerDtos.add(questionAnswerDto);
        }
        //排序
        sort(sort, questionAnswerDtos);
        return questionAnswerDtos;
    }

    /**
     * Sort 1 orders by correct rate descending, sort 2 by orderQuestionNo ascending; any other
     * value keeps the question relation order.
     */
    private void sort(int sort, List<QuestionAnswerDto> questionAnswerDtos) {
        if (sort == 1) {
            //1:按正确率降序排序
            questionAnswerDtos.sort(Comparator.comparingDouble(QuestionAnswerDto::getCorrectRate).reversed());
        } else if (sort == 2) {
            //2:按问题题号排序
            questionAnswerDtos.sort(Comparator.comparingInt(QuestionAnswerDto::getOrderQuestionNo));
        }
    }

    /**
     * Keeps answers whose creator has a task in taskMap with state at least LEARNED and whose
     * correct field equals correctType.
     */
    public List<AnswersDetailBizDto> getFilterList(List<AnswersDetailBizDto> answerDtoList, Map<Long, ReleaseTaskDto> taskMap, int correctType) {
        return answerDtoList.stream().
                filter(p -> !Util.isEmpty(taskMap.get(p.getCreaterId())) && taskMap.get(p.getCreaterId()).getState() >= MatchingExercisesStateEnum.LEARNED.intKey())
                .filter(p -> p.getCorrect() == correctType).collect(Collectors.toList());
    }


    /**
     * Converts the base answers to biz DTOs and enriches each one with its own attachment, marking
     * and correction queries, so lookups grow with the answer count.
     */
    @Override
    public List<AnswersDetailBizDto> getAnswerDtos(AnswerParam answerParam) {
        List<AnswerDto> list = answerBaseService.getAnswerByParam(answerParam);
        List<AnswersDetailBizDto> answerDetailBizDtos = BeanTransferUtil.toList(list, AnswersDetailBizDto.class);
        answerDetailBizDtos.stream().forEach(p -> {
            //附件
            setAnswerEnclosureNew(p);
            //填空题多批改
            setAnswerCorrectMore(p);
        });
        return answerDetailBizDtos;
    }

    /**
     * 设置答案附件及批注
     *
     * @param answerDetailBizDto
     * @return void
     */
    private void setAnswerEnclosureNew(AnswersDetailBizDto answerDetailBizDto) {
        // Attachments are looked up by the answer's id.
        List<EnclosureDto> enclosureDtos = enclosureBizService.queryEnclosureList(new EnclosureParam(answerDetailBizDto.getId()));
        if (!Util.isEmpty(enclosureDtos)) {
            List<EnclosuresMarkingBizDto> enclosureMarkingBizDtos = BeanTransferUtil.toList(enclosureDtos, EnclosuresMarkingBizDto.class);
            answerDetailBizDto.setAnswerEnclosures(enclosureMarkingBizDtos);
            //根据附件id查出批注信息，放到附件里面
            List<Long> fromIds = enclosureMarkingBizDtos.stream().map(EnclosureDto::getId).collect(Collectors.toList());
            // Markings are keyed by fromId, the id of the attachment they belong to, so each
            // attachment's list holds a single marking; two markings with the same fromId make
            // toMap throw.
            Map<Long, List<EnclosureMarkingDto>> enclosureMarkingDtosMap = enclosureMarkingBaseService.listByFromIds(fromIds).stream().collect(Collectors.toMap(EnclosureMarkingDto::getFromId, p -> {
                List<EnclosureMarkingDto> enclosureMarkingDtos = new ArrayList<>();
                // Both the converted path and the relative path are computed from the stored path
                // before the next lines overwrite it with the friendly URL.
                String path = enclosureBizService.convertSuffix(p.getFileType(), p.getPath());
                p.setRelativePath(OffLineUtil.convertSuffix(p.getPath()));
                p.setPath(filePathService.GetOriginFriendlyURLString(path));
                enclosureMarkingDtos.add(p);
                return enclosureMarkingDtos;
            }));
            //重新set一下
            for (EnclosuresMarkingBizDto enclosureDto : enclosureMarkingBizDtos) {
                // Attachments without a marking get null here rather than an empty list.
                enclosureDto.setMarkingEncloures(enclosureMarkingDtosMap.get(enclosureDto.getId()));
            }
        }
    }

    /**
     * 设置填空题批改
     *
     * @param answerDetailBizDto
     */
    private void setAnswerCorrectMore(AnswersDetailBizDto answerDetailBizDto) {
        // Only fill-in-the-blank objective answers carry a per-blank correction list.
        if (!Util.isEmpty(answerDetailBizDto) && QuestionBaseTypeEnum.FILLBLANK_OBJECTIVE.key().equals(answerDetailBizDto.getBaseType())) {
            AnswerCorrectMoreJsonDto answerCorrectMoreDto = answerCorrectMoreBaseService.getByAnswerId(answerDetailBizDto.getId());
            // A missing or empty correction record leaves the answer's existing list untouched.
            if (!Util.isEmpty(answerCorrectMoreDto) && !Util.isEmpty(answerCorrectMoreDto.getCorrectJsonObjectList())) {
                answerDetailBizDto.setCorrectJsonObjectList(answerCorrectMoreDto.getCorrectJsonObjectList());
            }
        }
    }


    /**
     * Fails the request with a business exception naming the question id when no question details
     * were found for it.
     */
    private void checkEmpty(QuestionRelateDto questionRelateDto, QuestionCommonDetailDto questionCommonDetailDto) {
        if (Util.isEmpty(questionCommonDetailDto)) {
            throw ExceptionUtil.bEx(questionRelateDto.getQuestionId() + "题目信息不存在");
        }
    }


    /**
     * Returns the percentage rounded to the nearest whole number, or 0 when either count is zero;
     * for example 2 right out of 3 gives 66.67, which rounds to 67.
     */
    public int getCorrectRate(int rightCount, int submitCount) {
        int correctRate = 0;
        if (rightCount != 0 && submitCount != 0) {
            float r = (float) rightCount / submitCount * 100;
            correctRate = Math.round(r);
        }
        return correctRate;
    }
}
