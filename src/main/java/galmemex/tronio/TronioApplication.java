/*
 * Starts the Spring application and enables scheduling, so that GameManager.step runs.
 */
package galmemex.tronio;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class TronioApplication {

    public static void main(final String[] args) {
        SpringApplication.run(TronioApplication.class, args);
    }
}
