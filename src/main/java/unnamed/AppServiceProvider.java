package unnamed;

/**
 * The app's router to its screens and services (ResourceUtils.appConfig). At run time it is an
 * {@link ActivityRouter}.
 */
public interface AppServiceProvider {
}
