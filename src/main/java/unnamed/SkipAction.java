package unnamed;

class SkipAction extends Command {

    final ChatTabRoute owner;

    SkipAction(ChatTabRoute owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {

        ChatItem2 backRoute = ((SetupModel) this.owner.viewModel).getBackRoute();
        if (backRoute != null) {
            this.owner.applicationContext.navigate(backRoute);

        }
    }

    @Override
    public boolean isReady() {
        return ((SetupModel) this.owner.viewModel).isBackEnabled();
    }
}
