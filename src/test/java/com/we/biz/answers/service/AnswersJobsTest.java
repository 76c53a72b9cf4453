/*
 * Checks the report, statistics and detail jobs end to end. Each test builds a context through
 * AnswersExample.start, loads relaxed JSON into the in-memory beans and calls one job. Edge cases
 * come from string edits of the shared data. Because the context field holds one context at a
 * time, close must run before a second load in the same test.
 */
package com.we.biz.answers.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.we.biz.answers.dto.AnswerCorrectDto;
import com.we.biz.answers.dto.AnswersDetailBizDto;
import com.we.biz.answers.dto.QuestionAnswerDto;
import com.we.biz.answers.dto.UserQuestionAnswerCallDto;
import com.we.biz.answers.dto.UserTaskAnswerDto;
import com.we.biz.answers.example.AnswersExample;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.tfedu.business.matching.param.base.AnswerParam;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Runs the three jobs in the example's Spring context on a small release: three students who
 * submitted and one (14) whose task is below LEARNED; a compound parent 100 whose sub-question
 * 103 is objective fill-blank, a radio 101 and a subjective 102.
 */
class AnswersJobsTest {

    /**
     * Relaxed JSON (unquoted names, single quotes) that only the lenient mapper in load can parse.
     * Tasks and answers are keyed by release 1 and relations by work 2, while corrections and
     * enclosures are keyed by answer id, matching what the platform bean looks up. State 3 is
     * LEARNED, 4 lies above it and 1 below. Parent 100 has no questions row, and student 14
     * answers 101 but is not in class 5.
     */
    private static final String DATA = """
            {param: {releaseId: 1, workId: 2},
             userCache: {classStudents: {'5': [{userId: 11, fullName: 'Li'}, {userId: 12, fullName: 'Han'}, {userId: 13}]}},
             platform: {
              tasks: {'1': [{id: 1, userId: 11, state: 3}, {id: 2, userId: 12, state: 4}, {id: 3, userId: 13, state: 3},
                            {id: 4, userId: 14, state: 1}]},
              questionRelates: {'2': [{questionId: 100, orderQuestionNo: 4, score: 4, baseType: 'compound'},
               {questionId: 103, parentQuestionId: 100, orderQuestionNo: 1, score: 2, baseType: 'fillblank_objective'},
               {questionId: 101, orderQuestionNo: 3, score: 2, baseType: 'radio'},
               {questionId: 102, orderQuestionNo: 2, score: 10, baseType: 'subjective'}]},
              answers: {'1': [
               {id: 1, questionId: 101, createrId: 11, classId: 5, answer: 'A', correct: 1, gainScore: 2, baseType: 'radio'},
               {id: 2, questionId: 101, createrId: 12, classId: 5, answer: 'A', correct: 1, gainScore: 2, baseType: 'radio'},
               {id: 3, questionId: 101, createrId: 13, classId: 5, answer: '', correct: 2, baseType: 'radio'},
               {id: 4, questionId: 101, createrId: 14, classId: 5, answer: 'A', correct: 1, gainScore: 2, baseType: 'radio'},
               {id: 5, questionId: 102, createrId: 11, classId: 5, correct: 1, gainScore: 10, baseType: 'subjective'},
               {id: 6, questionId: 102, createrId: 12, classId: 5, correct: 2, gainScore: 7, baseType: 'subjective'},
               {id: 7, questionId: 102, createrId: 13, classId: 5, correct: 0, baseType: 'subjective'},
               {id: 8, questionId: 103, createrId: 11, classId: 5, correct: 1, gainScore: 2, baseType: 'fillblank_objective'},
               {id: 9, questionId: 103, createrId: 12, classId: 5, correct: 2, baseType: 'fillblank_objective'},
               {id: 10, questionId: 103, createrId: 13, classId: 5, correct: 2, baseType: 'fillblank_objective'}]},
              corrections: {'8': {correctJsonObjectList: [{answer: '3', correct: 1}]}},
              enclosures: {'5': [{id: 50}]},
              markings: [{fromId: 50, fileType: 'png', path: 'm/50.png'}],
              questions: [{id: 103, baseType: 'fillblank_objective'}, {id: 101, baseType: 'radio'}, {id: 102, baseType: 'subjective'}]
             }}""";

    /**
     * Assigned by load and closed after each test, including when the job under test throws, since
     * load has already set it by then.
     */
    private AnnotationConfigApplicationContext context;

    /**
     * Runs before any context exists. System properties are among Spring's property sources, so
     * fileserver.url resolves to this base instead of its default, which the marking-path
     * assertion relies on.
     */
    @BeforeAll
    static void fileServer() {
        System.setProperty("fileserver.url", "http://files.test/");
    }

    @AfterEach
    void close() {
        context.close();
    }

    /**
     * Every call builds a fresh context, so rows from an earlier load cannot leak in. sort is set
     * after reading because DATA's param has none.
     */
    private AnswerParam load(String data, int sort) throws IOException {
        context = AnswersExample.start();
        // The lenient mapper only parses the text into a tree; binding that tree into beans still
        // goes through AnswersExample's mapper.
        JsonMapper lenient = JsonMapper.builder()
                .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_SINGLE_QUOTES).build();
        AnswerParam param = AnswersExample.load(context, lenient.readTree(data));
        param.setSort(sort);
        return param;
    }

    private UserQuestionAnswerCallDto report(String data, int sort) throws IOException {
        AnswerParam param = load(data, sort);
        return context.getBean(IAnswersBizService.class).getUserQuestionAnswerCall(param);
    }

    private static List<Long> questionIds(UserQuestionAnswerCallDto result) {
        return result.getQuestionAnswerDtos().stream().map(QuestionAnswerDto::getQuestionId).collect(Collectors.toList());
    }

    @Test
    void releaseAnswerReportCountsSubmittedTasksOnly() throws IOException {
        UserQuestionAnswerCallDto result = report(DATA, 0);

        assertEquals(3, result.getQuestionCommonDetailDtos().size());
        // Under sort 0, index 2 is question 102, as the relation order minus parent 100 gives 103,
        // 101, 102.
        QuestionAnswerDto subjective = result.getQuestionAnswerDtos().get(2);
        assertEquals(102, subjective.getQuestionId());
        // Students 11, 12 and 13 have tasks in state 3 or 4, so the count is 3. Student 14 (state
        // 1) would make it 4.
        assertEquals(3, subjective.getSubmitCount());
        // Answer 7 has correct 0 (DEFAULT, not marked), so it is the one unmarked answer, while
        // answers 5 and 6 are marked.
        assertEquals(1, subjective.getNoMarkingCount());
        assertEquals(2, subjective.getMarkingCount());
        // Gain 10 + 7 = 17 over 3 submitters × score 10 = 30 gives 0.5667, which rounds to 56.67.
        assertEquals(56.67, subjective.getGainScoreRate());
        // student 14's task is below LEARNED: no row, and not counted as submitted
        List<UserTaskAnswerDto> rows = result.getUserTaskAnswerDtos();
        assertEquals(List.of(11L, 12L, 13L), rows.stream().map(UserTaskAnswerDto::getUserId).collect(Collectors.toList()));
        UserTaskAnswerDto li = rows.get(0);
        assertEquals("Li", li.getStudentName());
        // Li's gains are 2 (101) + 10 (102) + 2 (103) = 14.
        assertEquals(14.0, li.getGainScore());
        assertEquals(1, li.getSubjectiveMarkingNum());
        assertEquals(1, rows.get(2).getSubjectiveNoMarkingNum());
        // This follows the relations' orderQuestionNo 1, 2, 3, not the sort-0 question order 103,
        // 101, 102.
        assertEquals(List.of(103L, 102L, 101L), li.getUserAnswerList().stream().map(AnswersDetailBizDto::getQuestionId).collect(Collectors.toList()));
    }

    @Test
    void correctRateRoundsAndRatesSubjectiveAgainstMarkedOnly() throws IOException {
        Map<Long, Integer> rates = report(DATA, 0).getQuestionAnswerDtos().stream()
                .collect(Collectors.toMap(QuestionAnswerDto::getQuestionId, QuestionAnswerDto::getCorrectRate));

        // Radio 101 has two right out of three submitters, 2/3 = 66.67, which rounds to 67.
        // Counting student 14 would give 3/4 = 75.
        assertEquals(67, rates.get(101L));
        // Only the marked answers 5 (correct 1) and 6 (correct 2) count, 1/2 = 50. Including
        // unmarked answer 7 would give 33.
        assertEquals(50, rates.get(102L));
    }

    @Test
    void questionListLeavesOutParentsAndFollowsSort() throws IOException {
        // Sort 0 keeps the relation order and drops parent 100.
        assertEquals(List.of(103L, 101L, 102L), questionIds(report(DATA, 0)));
        // Closed here because the next report replaces the context field.
        close();
        // On this data, sort 1 matches ascending question id; every relation's orderNumber is 0.
        assertEquals(List.of(101L, 102L, 103L), questionIds(report(DATA, 1)));
        close();
        // On this data, sort 2 matches orderQuestionNo 1, 2, 3.
        assertEquals(List.of(103L, 102L, 101L), questionIds(report(DATA, 2)));
    }

    @Test
    void releaseStatisticsDistributions() throws IOException {
        AnswerParam param = load(DATA, 0);
        List<QuestionAnswerDto> questions = context.getBean(IAnswerStatisticBizService.class).getWorkStatistic(param).getQuestionAnswerDtos();

        // Index 1 is radio 101. Students 11 and 12 answered A, and student 13's empty answer falls
        // in the 未作答 bucket; student 14 is left out.
        assertEquals(List.of("A:2", "未作答:1"), distribution(questions.get(1), AnswerCorrectDto::getAnswer));
        // Fill-blank 103 is bucketed by correct value: answer 8 has 1, and answers 9 and 10 have
        // 2.
        assertEquals(List.of("1:1", "2:2"), distribution(questions.get(0), AnswerCorrectDto::getCorrect));
        // Subjective 102 is bucketed by score band. Gains of 10/10, 7/10 = 70% and 0 (unmarked)
        // fill three bands, and the empty 80%-100% band is still listed.
        assertEquals(List.of("60%以下:1", "60%-80%:1", "80%-100%:0", "满分:1"), distribution(questions.get(2), AnswerCorrectDto::getAnswer));
        close();
        // no task submitted yet: an empty result, not a failure
        AnswerParam none = load(DATA.replaceAll("state: [34]", "state: 1"), 0);
        assertNull(context.getBean(IAnswerStatisticBizService.class).getWorkStatistic(none).getQuestionAnswerDtos());
    }

    private static List<String> distribution(QuestionAnswerDto question, Function<AnswerCorrectDto, Object> key) {
        // Each bucket is rendered as key:count in the job's order, so the assertions also fix the
        // bucket order.
        return question.getAnswerCorrectDtos().stream().map(c -> key.apply(c) + ":" + c.getStudentNum()).collect(Collectors.toList());
    }

    @Test
    void answerDetailsCarryMarkingsAndBlankCorrections() throws IOException {
        AnswerParam param = load(DATA, 0);
        Map<Long, AnswersDetailBizDto> answers = context.getBean(IAnswersBizService.class).getAnswerDtos(param).stream()
                .collect(Collectors.toMap(AnswersDetailBizDto::getId, a -> a));

        // Enclosure 50 hangs off answer 5. Its marking has fromId 50, so markings are matched by
        // enclosure id, not answer id.
        var marking = answers.get(5L).getAnswerEnclosures().get(0).getMarkingEncloures().get(0);
        // The stored path gains the fileserver.url prefix set in fileServer, while relativePath
        // keeps the stored value.
        assertEquals("http://files.test/m/50.png", marking.getPath());
        assertEquals("m/50.png", marking.getRelativePath());
        assertEquals(List.of(Map.of("answer", "3", "correct", 1)), answers.get(8L).getCorrectJsonObjectList());
        // Answer 9 has no corrections row, so the list stays null rather than empty.
        assertNull(answers.get(9L).getCorrectJsonObjectList());
    }

    @Test
    void businessExceptions() {
        // Adds a relation for question 104, which has no answers, ahead of 101.
        String unanswered = DATA.replace("{questionId: 101", "{questionId: 104, score: 1, baseType: 'radio'}, {questionId: 101");
        assertEquals("104没有此题", assertThrows(RuntimeException.class, () -> report(unanswered, 0)).getMessage());
        close();
        // Removes question 103's detail row, leaving its relation without content.
        String noContent = DATA.replace("{id: 103, baseType: 'fillblank_objective'}, ", "");
        assertEquals("103题目信息不存在", assertThrows(RuntimeException.class, () -> report(noContent, 0)).getMessage());
    }
}
