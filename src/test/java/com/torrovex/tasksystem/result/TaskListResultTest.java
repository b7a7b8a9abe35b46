package com.torrovex.tasksystem.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaskListResultTest {

    @Test
    public void taskListParsesTasksWithStringGold() {
        TaskListResult result = TaskListResult.parse("{\"status\":200,\"msg\":\"ok\",\"data\":["
                + "{\"id\":\"5\",\"title\":\"Watch\",\"type\":2,\"pacecount\":3,\"gold\":\"20\"}]}");
        assertTrue(result.isSuccess());
        assertEquals(1, result.data.size());
        assertEquals("5", result.data.get(0).id);
        assertEquals("Watch", result.data.get(0).title);
        assertEquals(2, result.data.get(0).type);
        assertEquals(3, result.data.get(0).pacecount);
        assertEquals("20", result.data.get(0).gold);
    }

    @Test
    public void failuresAndErrorsAreNotSuccess() {
        assertNull(TaskListResult.parse("{\"status\":"));
        assertFalse(TaskListResult.parse("{\"status\":201}").isSuccess());
        TaskListResult result = TaskListResult.parse("{\"status\":200}");
        result.setError();
        assertFalse(result.isSuccess());
    }
}
