package androidx.databinding;

/**
 * Stands for the class that the Android Gradle plugin's data binding compiler generates (there is
 * no such build here): DataBindingUtil loads it by this name, and it hands layouts to the app's
 * own mapper, com.velritia.collagemaker.DataBinderMapperImpl, loaded by name on first use (addMapper
 * takes the package and adds the class name).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.velritia.collagemaker");
    }
}
