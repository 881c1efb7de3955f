/*
 * Lifecycle contract that registers through a handle and exposes callbacks for start, stop, open,
 * close, suspend, resume, pause, begin, finish and dispose stages.
 */
package unnamed;

public interface ApplicationLifecycle extends ComponentBase {

	void register(RegistrationHandle registrationHandle);
	/**
	 * Most stages come in pairs: the plain method takes an ArgumentCommand while its Alt twin
	 * takes a plain Command; start and stop have one form each.
	 */
	void onStart(ArgumentCommand start);
	void onStop(Command stop);
	void open(ArgumentCommand openCommand);
	void openAlt(Command openAlt);
	void close(ArgumentCommand closeCommand);
	void closeAlt(Command closeAlt);
	void suspend(ArgumentCommand suspendCommand);
	void suspendAlt(Command suspendAlt);
	void resume(ArgumentCommand resumeCommand);
	void resumeAlt(Command resumeAlt);
	void pause(ArgumentCommand pauseCommand);
	void pauseAlt(Command pauseAlt);
	void begin(ArgumentCommand beginCommand);
	void beginAlt(Command beginAlt);
	void finish(ArgumentCommand finishCommand);
	void finishAlt(Command finishAlt);
	void dispose(ArgumentCommand disposeCommand);
	void disposeAlt(Command disposeAlt);

}
