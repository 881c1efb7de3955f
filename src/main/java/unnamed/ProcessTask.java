/*
 * Command gated by the SetupModel's send-enabled flag that attaches the model's picture lock route
 * to the tab route's application context, skipping a null route.
 */
package unnamed;

class ProcessTask extends Command {
         final ChatTabRoute outer;

         ProcessTask(ChatTabRoute tabRoute) {
            super();
            this.outer = tabRoute;
         }

         @Override
         public void execute() {
            ChatItem2 route = ((SetupModel)this.outer.viewModel).getPictureLockRoute();
            if(route != null) {
               this.outer.applicationContext.attachView(route);
            }

         }

         @Override
         public boolean canExecute() {
            return ((SetupModel)this.outer.viewModel).isSendEnabled();
         }
      }
