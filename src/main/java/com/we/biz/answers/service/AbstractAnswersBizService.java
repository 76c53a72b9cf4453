/*
 * Shared helpers for answer statistics: release tasks and class students become maps keyed by user
 * id, a work's question relations lose every question that is another entry's parent, and answer
 * DTOs are filled in place with order numbers and student details. getAnswerBuildDtos consumes the
 * relation list and user map produced by the other helpers.
 */
package com.we.biz.answers.service;

import com.we.base.release.dto.ReleaseTaskDto;
import com.we.base.user.dto.UserDetailDto;
import com.we.biz.answers.dto.AnswersDetailBizDto;
import com.we.biz.release.service.IReleaseBizService;
import com.we.core.common.util.Util;
import com.we.service.UserCacheService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.tfedu.business.matching.dto.QuestionRelateDto;
import net.tfedu.business.matching.service.IQuestionRelateBaseService;

import org.springframework.beans.factory.annotation.Autowired;

public class AbstractAnswersBizService {

    @Autowired
    private IReleaseBizService releaseBizService; // 发布相关接口
    @Autowired
    private IQuestionRelateBaseService questionRelateBaseService;
    @Autowired
    private UserCacheService userCacheService;

    /**
     * 获取发布任务map,key是userId
     *
     * @param releaseId
     * @return
     */
    public Map<Long, ReleaseTaskDto> getReleaseTaskMap(long releaseId) {
        List<ReleaseTaskDto> taskDtos = this.releaseBizService.getReleaseTaskList(releaseId);
        // toMap throws IllegalStateException if two tasks share a user id, so one task per user is
        // required.
        return taskDtos.parallelStream().collect(Collectors.toMap(p -> p.getUserId(), p -> p));
    }


    /**
     * 获取题目关联,去除母题
     *
     * @param workId
     * @return
     */
    public List<QuestionRelateDto> getQuestionRelateDtosExceptParentByWorkId(long workId) {
        List<QuestionRelateDto> list = this.questionRelateBaseService.getCacheAllQuestionRelateDtosByWorkId(workId);
        // Every relation contributes a parent id, so this list is empty only for a work with no
        // relations.
        List<Long> parentIds = list.parallelStream().map(p -> p.getParentQuestionId()).collect(Collectors.toList());

        if (Util.isEmpty(parentIds)) return list;

        // A relation is dropped when its question id is some entry's parent: with Q1 (parent P)
        // and P both listed, P goes and Q1 stays.
        return list.parallelStream().filter(p -> !parentIds.contains(p.getQuestionId())).collect(Collectors.toList());
    }

    /**
     * 获取班级学生信息map,key是userId
     *
     * @param classId
     * @return
     */
    public Map<Long, UserDetailDto> getUserDetailDtosMap(long classId) {
        List<UserDetailDto> userDetailDtos = this.userCacheService.list4ClassStudentDtos(classId);
        // Duplicate user ids in the class list also make toMap throw.
        return userDetailDtos.stream().collect(Collectors.toMap(p -> p.getUserId(), p -> p));
    }


    /**
     * 设置题号及学生信息
     *
     * @param answerDetailBizDtos
     * @param questionRelateList
     * @param userDetailDtosMap
     */
    public void getAnswerBuildDtos(List<AnswersDetailBizDto> answerDetailBizDtos, List<QuestionRelateDto> questionRelateList, Map<Long, UserDetailDto> userDetailDtosMap) {
        answerDetailBizDtos.stream().forEach(p -> {
            // get(0) throws when no relation matches, so questionRelateList must cover every
            // answered question.
            QuestionRelateDto questionRelateDto = questionRelateList.parallelStream().filter(q -> q.getQuestionId() == p.getQuestionId()).collect(Collectors.toList()).get(0);
            p.setOrderNumber(questionRelateDto.getOrderQuestionNo());
            UserDetailDto userDetailDto = userDetailDtosMap.get(p.getCreaterId()); // 查询学生信息
            if (!Util.isEmpty(userDetailDto)) {
                p.setStudentName(userDetailDto.getFullName());
                p.setStudentAvatar(userDetailDto.getAvatar());
            }
        });
    }


}
