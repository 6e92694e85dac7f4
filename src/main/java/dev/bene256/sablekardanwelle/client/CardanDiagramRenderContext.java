/*
 * Tracks, per thread, whether rendering is currently inside a diagram view. That holds if a manual
 * depth counter, raised by pushManualRender and lowered by popManualRender, is above zero, or if
 * the Simulated renderer class is on the call stack. Callers must pair each push with a pop.
 */
package dev.bene256.sablekardanwelle.client;

public final class CardanDiagramRenderContext {
    private static final String SIMULATED_SIMPLE_RENDERER_CLASS =
            "dev.simulated_team.simulated.util.SimpleSubLevelGroupRenderer";
    private static final ThreadLocal<Integer> MANUAL_RENDER_DEPTH = ThreadLocal.withInitial(() -> 0);

    private CardanDiagramRenderContext() {
    }

    /**
     * The depth check comes first and short-circuits, so the stack scan runs only outside manual
     * renders.
     */
    public static boolean isRenderingDiagram() {
        return MANUAL_RENDER_DEPTH.get() > 0 || isOnSimulatedDiagramStack();
    }

    // Detects rendering through the Simulated diagram renderer by scanning the current call stack.
    public static boolean isOnSimulatedDiagramStack() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (SIMULATED_SIMPLE_RENDERER_CLASS.equals(element.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void pushManualRender() {
        MANUAL_RENDER_DEPTH.set(MANUAL_RENDER_DEPTH.get() + 1);
    }

    /**
     * At zero or below, the thread-local is removed, which resets it to the initial 0. An extra
     * pop therefore never leaves a negative depth.
     */
    public static void popManualRender() {
        int depth = MANUAL_RENDER_DEPTH.get() - 1;
        if (depth <= 0) {
            MANUAL_RENDER_DEPTH.remove();
            return;
        }
        MANUAL_RENDER_DEPTH.set(depth);
    }
}
