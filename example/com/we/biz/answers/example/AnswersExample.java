/*
 * Drives the answer jobs outside a server. start builds the context by package scan, and load
 * binds JSON onto the in-memory beans that the jobs read from. main then runs the report,
 * statistics and detail jobs on one context, so all three see the same loaded rows. load must come
 * after start and before any job is called; the tests keep this order by reusing both methods.
 */
package com.we.biz.answers.example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.we.biz.answers.service.IAnswerStatisticBizService;
import com.we.biz.answers.service.IAnswersBizService;
import com.we.platform.InMemoryPlatformService;
import com.we.service.UserCacheService;

import java.io.File;
import java.io.IOException;

import net.tfedu.business.matching.param.base.AnswerParam;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the answer services beside the in-memory stand-ins, loads the rows of a JSON file
 * (first argument, default example/sample.json) into them and prints the three jobs' results.
 */
public class AnswersExample {

    /**
     * Used for reading and for writing. INDENT_OUTPUT makes print's output span several lines, and
     * with timestamps off a Date such as UserTaskAnswerDto.updateTime prints as ISO-style text
     * instead of epoch milliseconds.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(SerializationFeature.INDENT_OUTPUT)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    public static void main(String[] args) throws IOException {
        // The file is read before the context starts, so a missing or malformed file fails with
        // IOException before Spring does any work.
        JsonNode json = MAPPER.readTree(new File(args.length > 0 ? args[0] : "example/sample.json"));
        // try-with-resources closes the context, and with it its beans, even when a job throws.
        try (AnnotationConfigApplicationContext context = start()) {
            AnswerParam param = load(context, json);
            print("release answer report", context.getBean(IAnswersBizService.class).getUserQuestionAnswerCall(param));
            print("release statistics", context.getBean(IAnswerStatisticBizService.class).getWorkStatistic(param));
            print("answer details", context.getBean(IAnswersBizService.class).getAnswerDtos(param));
        }
    }

    public static AnnotationConfigApplicationContext start() {
        // Scanning the three packages is what registers InMemoryPlatformService and
        // UserCacheService, which load later fetches by class.
        return new AnnotationConfigApplicationContext("com.we", "net.tfedu", "com.tfedu");
    }

    /** Puts the file's "platform" and "userCache" rows into the stand-ins and returns its "param". */
    public static AnswerParam load(ApplicationContext context, JsonNode json) throws IOException {
        // readerForUpdating binds onto the existing singleton through its Lombok setters, so the
        // rows land in the instance the context shares. A key absent from the JSON leaves that
        // field's empty default in place.
        MAPPER.readerForUpdating(context.getBean(InMemoryPlatformService.class)).readValue(json.get("platform"));
        MAPPER.readerForUpdating(context.getBean(UserCacheService.class)).readValue(json.get("userCache"));
        // A field the node omits keeps its Java default; for example, sort stays 0 unless the
        // caller sets it afterwards.
        return MAPPER.treeToValue(json.get("param"), AnswerParam.class);
    }

    /**
     * JsonProcessingException is an IOException, so a result that cannot be serialized ends main
     * with that exception.
     */
    private static void print(String title, Object result) throws IOException {
        System.out.println("== " + title);
        System.out.println(MAPPER.writeValueAsString(result));
    }
}
